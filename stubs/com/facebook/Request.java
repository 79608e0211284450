package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Facebook SDK 3.x Graph request: executeAndWait sends the request over HTTP to
 * Settings.getGraphBaseUrl() + "/" + graph path, with the parameters and the session's
 * access_token in the query, and parses the JSON answer.
 */
public class Request {

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;

    public Request(Session session, String graphPath) {
        this(session, graphPath, null, HttpMethod.GET);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
    }

    public Response executeAndWait() {
        Uri.Builder uri = Uri.parse(Settings.getGraphBaseUrl() + "/" + graphPath).buildUpon();
        // Parameters go into the query string for every method, POST included, whereas the
        // Facebook SDK sends POST parameters in the request body.
        for (String key : parameters.keySet()) {
            uri.appendQueryParameter(key, String.valueOf(parameters.get(key)));
        }
        if (session != null && session.getAccessToken() != null) {
            uri.appendQueryParameter("access_token", session.getAccessToken());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            connection.setRequestMethod(httpMethod.name());
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject json = in == null ? null : new JSONObject(read(in));
            if (status >= 400 || json == null || json.has("error")) {
                return new Response(null, FacebookRequestError.fromJson(json == null ? null : json.optJSONObject("error"), status));
            }
            return new Response(GraphObject.Factory.create(json), null);
        } catch (IOException | JSONException e) {
            return new Response(null, new FacebookRequestError(-1, -1, e.getClass().getSimpleName(), e.getMessage(), null));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), "UTF-8");
        }
    }
}
