/*
 * Fetches the signed-in user's profile and picture from the Facebook Graph API through the active
 * SDK session and packs them into a FacebookUserInfo. getUserData makes a blocking request for
 * "me" and passes the returned GraphUser to getUserFromGraphUser, which fills a builder with
 * names, location, country and email. It then makes a second blocking request for the picture and
 * adds its URL to the same builder. Failures are reported through FacebookException.logHandled
 * rather than thrown, so the caller sees them only as a null result or a missing avatar.
 */
package com.renrilin.backend.facebook;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrilin.backend.exceptions.FacebookException;
import com.renrilin.utilities.AppUtils;
import com.renrilin.utilities.MonitorDataHelper;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookDataHelper {

    private static final String USER_PATH = "me";
    private static final String AVATAR_PATH = USER_PATH + "/picture";
    private static final String LOCATION_DIVIDER = ", ";

    /**
     * Blocks the calling thread for up to two network requests, one after the other. Returns null
     * when no session is open or the user request yields no GraphUser; an avatar failure still
     * returns the user, just without an avatar URL.
     */
    public static FacebookUserInfo getUserData(Context context) {
        FacebookUserInfo.Builder userInfoBuilder = null;
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            Request userRequest = new Request(session, USER_PATH);
            Response userResponse = userRequest.executeAndWait();
            GraphUser graphUser = userResponse.getGraphObjectAs(GraphUser.class);
            if (graphUser != null) {
                userInfoBuilder = getUserFromGraphUser(context, graphUser);
                Bundle param = new Bundle();
                // redirect=false makes the picture endpoint answer with JSON (data.url,
                // data.is_silhouette) instead of redirecting to the image itself, which is what
                // the parsing below reads.
                param.putString("redirect", "false");
                param.putString("type", "large");
                Request avatarRequest = new Request(session, AVATAR_PATH, param, HttpMethod.GET);
                Response avatarResponse = avatarRequest.executeAndWait();
                GraphObject avatarGraphObject = avatarResponse.getGraphObject();
                try {
                    // A null graph object is turned into a JSONException so it shares the catch
                    // and logging path with malformed JSON.
                    if (avatarGraphObject == null) {
                        throw new JSONException("avatar request failed: " + avatarResponse.getError());
                    }
                    JSONObject data = avatarGraphObject.getInnerJSONObject().getJSONObject("data");
                    boolean isDefault = (Boolean) data.get("is_silhouette");
                    // A silhouette is the default placeholder picture, so no URL is stored;
                    // avatarUrl then stays null, which also makes hasFullInfoForProfile false.
                    if (!isDefault) {
                        String avatarUrl = (String) data.get("url");
                        userInfoBuilder.setAvatarUrl(avatarUrl);
                    }
                } catch (JSONException e) {
                    FacebookException exception = new FacebookException("Can't get user avatar from facebook", e);
                    exception.logHandled();
                }
            } else {
                FacebookException exception = new FacebookException("Can't get user info from facebook");
                FacebookRequestError error = userResponse.getError();
                // The Graph API error details are stored as monitoring flags before logging so
                // that the report carries them.
                MonitorDataHelper.setFlagValue("facebookErrorMessage", error.getErrorMessage());
                MonitorDataHelper.setFlagValue("facebookErrorType", error.getErrorType());
                MonitorDataHelper.setFlagValue("facebookErrorCode", error.getErrorCode());
                MonitorDataHelper.setFlagValue("facebookSubErrorCode", error.getSubErrorCode());
                MonitorDataHelper.setFlagValue("facebookErrorUserMessage", error.getErrorUserMessage());
                exception.logHandled();
            }
        } else {
            FacebookException exception = new FacebookException("Facebook session is not open.");
            exception.logHandled();
        }
        return userInfoBuilder != null ? userInfoBuilder.build() : null;
    }

    private static FacebookUserInfo.Builder getUserFromGraphUser(Context context, GraphUser graphUser) {
        FacebookUserInfo.Builder builder = new FacebookUserInfo.Builder();
        builder.setFirstName(graphUser.getFirstName())
                .setLastName(graphUser.getLastName());
        String countryCode = null;
        if (graphUser.getLocation() != null) {
            String userLocation = graphUser.getLocation().getName();
            builder.setLocation(userLocation);
            String country = null;
            // A structured location with a country is preferred; otherwise the display name is
            // parsed. Example: "Paris, France" splits into two parts and gives "France", while
            // "Austin, Texas, United States" splits into three and gives no country.
            if (graphUser.getLocation().getLocation() != null) {
                country = graphUser.getLocation().getLocation().getCountry();
            } else if (!TextUtils.isEmpty(userLocation) && userLocation.contains(LOCATION_DIVIDER)) {
                String[] strings = userLocation.split(LOCATION_DIVIDER);
                if (strings.length == 2) { // "City, Country"
                    country = strings[1];
                } // other formats are not taken into account
            }
            if (!TextUtils.isEmpty(country)) {
                countryCode = AppUtils.getCountryCodeByName(context, country);
            }
        }
        // A country resolved from the location marks the result as location-based; otherwise it is
        // cut from the locale, where "en_US" gives characters 3 to 5, "US". Only the
        // location-based flag counts toward hasFullInfoForProfile.
        if (countryCode != null) {
            builder.setCountryFromLocation(countryCode);
        } else {
            countryCode = ((String) graphUser.getProperty("locale")).substring(3, 5);
            if (countryCode != null) {
                builder.setCountryFromLocale(countryCode);
            }
        }
        builder.setEmail((String) graphUser.getProperty("email"));
        return builder;
    }

}
