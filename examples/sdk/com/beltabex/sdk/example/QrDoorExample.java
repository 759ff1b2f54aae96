/*
 * Runs the door-code SDK end to end inside a Robolectric test. It starts a DoorServer, registers
 * the demo app and points the SDK at it through system properties, then chains asynchronous steps,
 * each started from the previous step's success callback: create, read back, draw, cancel. Every
 * step ends either in the next step or in fail, and the final success or any failure releases the
 * single latch that run waits on. The test passes only when the chain ends within 30 seconds with
 * no failure recorded.
 */
package com.beltabex.sdk.example;

import android.graphics.Bitmap;

import com.beltabex.doorserver.DoorServer;
import com.beltabex.sdk.domain.pojo.QRCode;
import com.beltabex.sdk.request.QrCodeRequester;
import com.beltabex.sdk.request.StringRequester;
import com.beltabex.sdk.request.VoidRequester;
import com.beltabex.sdk.request.callback.QrCodeCallback;
import com.beltabex.sdk.request.callback.StringCallback;
import com.beltabex.sdk.request.callback.VoidCallback;
import com.beltabex.sdk.util.QrCodeGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Example: a door code for room 808 against the door-server stand-in. Creates it through
 * StringRequester, reads it back through QrCodeRequester, draws it with QrCodeGenerator into
 * target/qrdoor-808.png and cancels it through VoidRequester. Run: mvn test -Dtest=QrDoorExample
 */
@RunWith(RobolectricTestRunner.class)
public class QrDoorExample {
    /**
     * The same pair is registered with the server in run and handed to every requester, so a
     * change must reach both places.
     */
    static final String APP_ID = "demo-app", APP_SECRET = "demo-secret";
    /**
     * COMMUNITY goes to every requester, ACCOUNT and ROOM to the create and cancel calls; ROOM
     * also names the PNG file.
     */
    static final String ACCOUNT = "13800000000", COMMUNITY = "HOTEL01", ROOM = "808";

    /**
     * Count of 1, released either by the cancel step's success or by fail; a second countDown on a
     * released latch has no effect.
     */
    final CountDownLatch finished = new CountDownLatch(1);
    /**
     * Written on the callback thread and read by run after await; the countDown/await pair makes
     * the write visible there. It stays null when every step succeeded.
     */
    String failure;

    @Test
    public void run() throws Exception {
        // The server must be running and the app added before any requester is built, since the
        // properties below take its URL and key.
        DoorServer server = DoorServer.running();
        server.addApp(APP_ID, APP_SECRET);
        // the SDK's two settings: where its server is and the server's public key
        System.setProperty("beltabex.sdk.server", server.getUrl());
        System.setProperty("beltabex.sdk.publicKey", server.getPublicKey());
        // Returns at once; the rest of the chain runs in callbacks, so run must block on the
        // latch.
        createCode();
        // the SDK answers on okhttp's thread
        assertTrue("no answer", finished.await(30, TimeUnit.SECONDS));
        // On a failed step, assertEquals shows the "step: message status" text built by fail.
        assertEquals(null, failure);
    }

    void createCode() {
        // onSuccess receives the created code as hex text, which readBack then uses as the lookup
        // key.
        new StringRequester(APP_ID, APP_SECRET, COMMUNITY, new StringCallback() {
            @Override
            public void onSuccess(String hex) {
                // Printed only for the log; readBack is given the hex unchanged.
                System.out.println("created: " + QrCodeGenerator.hexToString(hex));
                readBack(hex);
            }

            @Override
            public void onError(String message, int status) {
                fail("create", message, status);
            }
        }).requestString(ACCOUNT, ROOM, "2024-05-01 14:00", "2024-05-02 12:00");
    }

    void readBack(String hex) {
        // Draw and cancel both happen inside onSuccess, so cancel runs only after the PNG was
        // written.
        new QrCodeRequester(APP_ID, APP_SECRET).requestQrCodeWithCallback(COMMUNITY, hex, new QrCodeCallback() {
            @Override
            public void onSuccess(QRCode qrCode) {
                System.out.println("read back: " + qrCode.getAddress());
                try {
                    // The image is drawn from the QRCode's data, not from the hex returned by the
                    // create step.
                    draw(qrCode.getData());
                } catch (IOException e) {
                    // Status 0 is passed because there is no server status; the return skips
                    // cancel, so the code stays on the server.
                    fail("draw", e.toString(), 0);
                    return;
                }
                cancel();
            }

            @Override
            public void onError(String message, int status) {
                fail("read back", message, status);
            }
        });
    }

    /**
     * Draws 400 by 400 pixels and writes under basedir, or the current directory when that
     * property is unset.
     */
    void draw(String hex) throws IOException {
        Bitmap bitmap = QrCodeGenerator.generateQrCode(hex, 400, 400);
        File png = new File(System.getProperty("basedir", "."), "target/qrdoor-" + ROOM + ".png");
        // mkdirs creates target when it is missing; its result is not checked, so a failure
        // surfaces as the FileOutputStream exception.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("drawn: " + png.getAbsolutePath());
    }

    void cancel() {
        // Its success is the only path that releases the latch without a failure.
        new VoidRequester(APP_ID, APP_SECRET, COMMUNITY, new VoidCallback() {
            @Override
            public void onSuccess() {
                System.out.println("cancelled room " + ROOM);
                finished.countDown();
            }

            @Override
            public void onError(String message, int status) {
                fail("cancel", message, status);
            }
        }).requestVoid(ACCOUNT, ROOM, "", "");
    }

    /**
     * Releases the latch so run stops waiting at once instead of timing out. Example:
     * fail("create", "bad sign", 401) stores "create: bad sign 401".
     */
    void fail(String step, String message, int status) {
        failure = step + ": " + message + " " + status;
        finished.countDown();
    }
}
