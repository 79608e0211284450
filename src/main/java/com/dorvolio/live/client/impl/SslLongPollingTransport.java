package com.dorvolio.live.client.impl;

import java.util.Map;

import org.cometd.client.transport.LongPollingTransport;
import org.eclipse.jetty.client.HttpClient;

/**
 * Long polling over HTTPS. The given HttpClient does the TLS; the trust store is the JVM default
 * that LiveChessClientImpl installs.
 */
public class SslLongPollingTransport extends LongPollingTransport {

    public SslLongPollingTransport(String url, Map<String, Object> options, HttpClient httpClient) {
        super(url, options, httpClient);
    }
}
