package com.dralatix.host;

import org.junit.rules.ExternalResource;

import java.io.File;

import standin.server.EventServer;
import standin.twitter.TwitterServer;

/**
 * Starts the stand-in event server (stubs/server) on a free port of this machine for one test,
 * and points the app at it through the "dralatix.rpcUrl" setting; likewise the stand-in Twitter
 * API (stubs/server/data/twitter) through "dralatix.twitterBaseURL".
 */
public class StandInServer extends ExternalResource {

    private EventServer server;
    private TwitterServer twitter;

    @Override
    protected void before() throws Throwable {
        server = EventServer.start(new File("stubs/server/data"), 0);
        System.setProperty("dralatix.rpcUrl", server.getBaseUrl());
        twitter = TwitterServer.start(new File("stubs/server/data/twitter/twitter.json"), 0);
        System.setProperty("dralatix.twitterBaseURL", twitter.getBaseUrl());
    }

    @Override
    protected void after() {
        AppHost.closeAll();
        System.clearProperty("dralatix.rpcUrl");
        server.stop();
        System.clearProperty("dralatix.twitterBaseURL");
        twitter.stop();
    }

    public EventServer get() {
        return server;
    }

    public TwitterServer twitter() {
        return twitter;
    }
}
