/*
 * Runs UpdateManager against a local HTTP server. acceptUpdate asks for the update through
 * RescueGirl.CheckUpdate and presses the positive button. The download thread then fetches from
 * the server while await sleeps and idles the UI looper, so the thread's handler messages are
 * handled. The tests check the installer intent and the saved bytes on success. They check that a
 * missing file or a refused connection closes the dialog with nothing installed, and that cancel
 * stops a download halfway.
 */
package com.obbera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateManagerTest extends GameTest {

    /**
     * 5000 bytes, so one download takes several 1024-byte reads and sends several progress
     * messages.
     */
    private static final byte[] APK = new byte[5000];
    /**
     * release lets /slow.apk send its second half; served signals that its handler has finished.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final CountDownLatch served = new CountDownLatch(1);
    private HttpServer server;

    /** Serves APK at /game.apk; /slow.apk sends half, then waits for release. */
    private String serve(String path) throws Exception {
        // Port 0 takes any free port, which serve puts into the returned address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            // Content-Length is the full size, so the client can compute progress.
            exchange.sendResponseHeaders(200, APK.length);
            exchange.getResponseBody().write(APK);
            exchange.close();
        });
        server.createContext("/slow.apk", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            OutputStream body = exchange.getResponseBody();
            body.write(APK, 0, APK.length / 2);
            body.flush();
            try {
                release.await();
                body.write(APK, APK.length / 2, APK.length / 2);
            } catch (Exception e) {
                // the client went away: a cancelled download
            }
            exchange.close();
            served.countDown();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @After
    public void stopServer() {
        if (server != null) {
            // Stops with no delay, so the port and server threads do not outlive the test.
            server.stop(0);
        }
    }

    /** The game asks for the update at the address and the player accepts it. */
    private static AlertDialog acceptUpdate(String address) throws Exception {
        launch();
        // CheckUpdate's dialog exists only after idle. After the click, the latest dialog is the
        // download dialog.
        RescueGirl.CheckUpdate(address);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Tries up to 200 times, 25 ms apart, which is about five seconds, idling each time so the
        // download thread's messages run. On timeout it returns quietly and leaves the outcome to
        // the asserts.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void acceptedUpdateDownloadsAndInstalls() throws Exception {
        // One nonzero byte, so the file comparison checks content and not only length.
        APK[0] = 42;
        AlertDialog download = acceptUpdate(serve("/game.apk"));
        Intent[] install = new Intent[1];
        // The array lets the lambda keep the started intent it found while polling.
        await(() -> (install[0] = nextStarted()) != null);

        // The file is named after the address's last path segment.
        File apk = new File(Environment.getExternalStorageDirectory(), "game.apk");
        assertFalse(download.isShowing());
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(Uri.fromFile(apk), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, install[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void failedDownloadClosesTheDialogAndInstallsNothing() throws Exception {
        // A port that was just freed, so a connection to it is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // No context serves /missing.apk, so the server answers with an error status.
        String[] addresses = {serve("/missing.apk"), "http://127.0.0.1:" + closed.getLocalPort() + "/game.apk"};
        for (String address : addresses) {
            AlertDialog download = acceptUpdate(address);
            await(() -> !download.isShowing());
            assertFalse(download.isShowing());
            assertNull(nextStarted());
        }
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        AlertDialog download = acceptUpdate(serve("/slow.apk"));
        // Pressed while /slow.apk holds back its second half, so the client is mid-download.
        download.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        release.countDown();
        // Waits until the server has sent the rest, or failed to.
        served.await();
        // Gives the download thread time to leave its loop before the final checks.
        Thread.sleep(300);
        idle();
        assertFalse(download.isShowing());
        assertNull(nextStarted());
    }
}
