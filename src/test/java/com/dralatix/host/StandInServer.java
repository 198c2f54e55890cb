package com.dralatix.host;

import org.junit.rules.ExternalResource;

import java.io.File;

import standin.server.EventServer;

/**
 * Starts the stand-in event server (stubs/server) on a free port of this machine for one test,
 * and points the app at it through the "dralatix.rpcUrl" setting.
 */
public class StandInServer extends ExternalResource {

    private EventServer server;

    @Override
    protected void before() throws Throwable {
        server = EventServer.start(new File("stubs/server/data"), 0);
        System.setProperty("dralatix.rpcUrl", server.getBaseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("dralatix.rpcUrl");
        server.stop();
    }

    public EventServer get() {
        return server;
    }
}
