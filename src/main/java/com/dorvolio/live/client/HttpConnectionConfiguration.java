package com.dorvolio.live.client;

import org.eclipse.jetty.client.HttpClient;

/**
 * A long-polling connection (HTTP or HTTPS) through a Jetty HTTP client.
 */
public class HttpConnectionConfiguration extends ConnectionConfiguration {

    private final HttpClient httpClient;

    /**
     * @param httpClient the client to use; null creates one
     * @throws IllegalArgumentException when the transport is not HTTP or HTTPS
     */
    public HttpConnectionConfiguration(ClientTransport clientTransport, String url, Long maxNetworkDelay,
                                       HttpClient httpClient) {
        super(clientTransport, url, maxNetworkDelay);
        if (clientTransport != ClientTransport.HTTP && clientTransport != ClientTransport.HTTPS) {
            throw new IllegalArgumentException("Not an HTTP transport: " + clientTransport);
        }
        this.httpClient = httpClient != null ? httpClient : new HttpClient();
    }

    /**
     * @return the HTTP client, started on first use
     * @throws LiveChessClientException when the client cannot be started
     */
    public HttpClient getHttpClient() {
        synchronized (httpClient) {
            if (!httpClient.isStarted()) {
                try {
                    httpClient.start();
                } catch (Exception x) {
                    throw new LiveChessClientException("Unable to start the HTTP client", x);
                }
            }
        }
        return httpClient;
    }
}
