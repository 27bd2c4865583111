package com.elnora.yxc;

import static org.junit.Assert.fail;

import com.ckr.network.network.RetrofitFactory;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Shared test helpers: the backend stand-in on a free loopback port, and waiting for work that
 * ends on the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the backend and points the app's api url at it; the caller stops it.
     */
    public static BackendServer startBackend() {
        try {
            BackendServer server = new BackendServer(0);
            server.start();
            System.setProperty(RetrofitFactory.KEY_API_URL, "http://127.0.0.1:" + server.getPort() + "/");
            return server;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until cond holds; fails after 10 s.
     */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
