package com.up91.stub;

import java.io.File;
import java.net.BindException;

/**
 * Starts the server stand-in once per JVM on the port that res/raw/api.json names.
 */
public final class ServerRule {

    private static StubServer sServer;

    private ServerRule() {
    }

    public static synchronized void ensure() throws Exception {
        if (sServer == null) {
            StubServer server = new StubServer(new File("stubs"));
            try {
                server.start(StubServer.DEFAULT_PORT);
            } catch (BindException e) {
                // Started already by a test class in another Robolectric sandbox.
            }
            // Set even after a BindException, so later calls skip the start and the already
            // running server answers.
            sServer = server;
        }
    }
}
