package com.dorvolio.live.client.impl;

import org.eclipse.jetty.client.HttpClient;

/**
 * One started Jetty HttpClient shared in the JVM, for HTTP requests made outside a Bayeux
 * transport.
 */
public class HttpClientProvider {

    private static HttpClient httpClient;

    public static synchronized HttpClient getHttpClient() throws Exception {
        if (httpClient == null) {
            HttpClient client = new HttpClient();
            client.setConnectorType(HttpClient.CONNECTOR_SELECT_CHANNEL);
            client.start();
            httpClient = client;
        }
        return httpClient;
    }
}
