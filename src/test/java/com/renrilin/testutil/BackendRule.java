package com.renrilin.testutil;

import com.facebook.Settings;
import com.renrilin.backend.helpers.RestHelper;

import org.junit.rules.ExternalResource;

import standin.backend.BackendServer;

/**
 * Starts the backend stand-in with a data file (by default its example data) on a free loopback
 * port, points RestHelper and the Facebook Graph base URL at it, and stops it after the test.
 */
public class BackendRule extends ExternalResource {

    private final String dataFile;
    private BackendServer server;

    public BackendRule() {
        this("stubs/standin/backend/data.json");
    }

    public BackendRule(String dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    protected void before() throws Throwable {
        server = new BackendServer(0, dataFile);
        server.start();
        RestHelper.setBaseUrl(server.getBaseUrl());
        Settings.setGraphBaseUrl(server.getBaseUrl() + "/graph");
    }

    @Override
    protected void after() {
        server.stop();
    }

    public BackendServer getServer() {
        return server;
    }
}
