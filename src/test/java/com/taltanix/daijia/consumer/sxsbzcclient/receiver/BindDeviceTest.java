/*
 * Checks that a push client id reaches the server's bindDevice once per signed-in phone. A missing
 * phone leaves the "bindDevice" flag unset, and an unreachable server leaves it unset until a
 * server comes up on the same port. Retries must never hold up the main looper. Each test points
 * api.host at a local ApiServer or a closed port and waits on the flag through PushHost.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.receiver;

import static com.taltanix.daijia.consumer.sxsbzcclient.PushHost.app;
import static com.taltanix.daijia.consumer.sxsbzcclient.PushHost.clientId;
import static com.taltanix.daijia.consumer.sxsbzcclient.PushHost.waitForBinding;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltanix.daijia.consumer.sxsbzcclient.PushHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Collections;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class BindDeviceTest {

    private ApiServer server;
    private SharedPreferences prefs;

    @Before
    public void signIn() {
        PushHost.signIn(true);
        prefs = app().getSharedPreferences("em", Context.MODE_PRIVATE);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Opens and closes a socket on a free port, leaving a port number that nothing is listening on
     * for now.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    private void startServer(int port) throws Exception {
        server = new ApiServer(port);
        System.setProperty("api.host", server.url());
    }

    @Test
    public void clientIdIsBoundOnce() throws Exception {
        startServer(0);
        clientId("cid-1");
        assertTrue(waitForBinding(10000));
        // Once binding has succeeded, a second client id is not sent; the server map still holds
        // only cid-1.
        clientId("cid-2");
        Thread.sleep(500);
        PushHost.idle();
        assertEquals(Collections.singletonMap("13800000000", "cid-1"), server.getBindings());
    }

    @Test
    public void refusedOrUnreachableServerLeavesTheDeviceUnbound() throws Exception {
        startServer(0);
        // With no stored phone, no binding is expected to complete.
        prefs.edit().remove("phone").commit();
        clientId("cid-1");
        assertFalse(waitForBinding(1500));
        assertTrue(server.getBindings().isEmpty());
        server.stop();

        PushHost.signIn(true);
        int port = closedPort();
        // Nothing listens on this port yet, so requests fail until startServer takes the same
        // port.
        System.setProperty("api.host", "http://127.0.0.1:" + port);
        clientId("cid-2");
        assertFalse(waitForBinding(1500));
        startServer(port);
        // Binding completes only through retries that reach the server started after the client id
        // was sent.
        assertTrue(waitForBinding(10000));
        assertEquals(Collections.singletonMap("13800000000", "cid-2"), server.getBindings());
    }

    @Test
    public void retriesDoNotBlockTheMainThread() throws Exception {
        System.setProperty("api.host", "http://127.0.0.1:" + closedPort());
        clientId("cid-1");
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            long start = System.currentTimeMillis();
            PushHost.idle();
            // Each idle must finish within 500 ms, so retry delays must be posted rather than
            // slept on the main thread.
            assertTrue(System.currentTimeMillis() - start < 500);
            Thread.sleep(50);
        }
    }
}
