package com.miriria.coc.tips;

import android.Manifest;
import android.os.Looper;

import com.miriria.coc.tips.common.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import photoapi.stub.PhotoApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests that run the app against the stand-in photo server (started afresh for each
 * test, so votes and counts start from the shipped data), with the storage permission granted and
 * the app's process-wide statics reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected PhotoApiServer server;

    @Before
    public void startServer() throws IOException {
        server = PhotoApiServer.startDefault();
        Global.listSearch = null;
        Global.ViewItemCount = 0;
        Global.ViewItemCountPromote = 0;
        Global.bitmapPhoto = null;
        Global.form = null;
        Global.photo = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper (and its clock) for a moment, letting background work finish. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Idles the main looper until done holds, failing after 15 s. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            idle();
        }
    }
}
