/*
 * Drives the SDK's three requesters end to end against a local DoorServer. Each test makes a
 * request, waits on a Reply latch for its single callback, then checks the value or the error
 * message and status. startServer() runs before every test: it starts the server, registers the
 * app and points the SDK at the server through system properties. create() makes a room code and
 * returns its hex, which other tests look up, cancel or draw.
 */
package com.beltabex.sdk;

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
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The SDK's jobs through its public requesters against the door-server stand-in. Callbacks come on
 * okhttp's thread, so each waits on a latch.
 */
@RunWith(RobolectricTestRunner.class)
public class QrDoorSdkTest {
    // an app id and secret as long as real ones: with the times a request takes two RSA blocks
    static final String APP = "a3f09c2e6b7d41e8a5c0f3b96d2e8a17", ACCOUNT = "13800000000", COMMUNITY = "C01",
            SECRET = "9b1c8f72e7669b3788b331d49f01232d410c8034983f377778cb663014d76e9a";
    /**
     * Set fresh by startServer(). Tests that stop the server or switch on its outage undo that in
     * finally, so the tests after them still reach it.
     */
    DoorServer server;

    @Before
    public void startServer() throws Exception {
        server = DoorServer.running();
        server.addApp(APP, SECRET);
        // The requesters read the server url and public key from these properties, which is why
        // httpErrorsBecomeSdkErrors() can blank the key to make a request fail.
        System.setProperty("beltabex.sdk.server", server.getUrl());
        System.setProperty("beltabex.sdk.publicKey", server.getPublicKey());
    }

    /** Records the one answer of any of the three callbacks. */
    static class Reply implements QrCodeCallback, StringCallback, VoidCallback {
        /**
         * With a count of 1, whichever callback fires first releases await(); any later callback
         * would only overwrite the fields.
         */
        final CountDownLatch done = new CountDownLatch(1);
        Object value;
        String message;
        int status;

        public void onSuccess(QRCode qrCode) { value = qrCode; done.countDown(); }
        public void onSuccess(String data) { value = data; done.countDown(); }
        /**
         * The no-value success stores "ok" so that tests can tell it from no answer, where value
         * stays null.
         */
        public void onSuccess() { value = "ok"; done.countDown(); }
        public void onError(String message, int status) { this.message = message; this.status = status; done.countDown(); }

        Reply await() throws InterruptedException {
            // Fails after 20 seconds without a callback instead of hanging the run.
            assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
            return this;
        }

        void assertError(String message, int status) throws InterruptedException {
            await();
            // Message and status are compared as one string, so a failure shows both actual values
            // at once.
            assertEquals(message + " " + status, this.message + " " + this.status);
        }
    }

    static String create(String build, String floor, String room) throws InterruptedException {
        Reply r = new Reply();
        new StringRequester(APP, SECRET, COMMUNITY, r).sendRequest(ACCOUNT, build, floor, room, "2024-05-01 12:00:00", "2024-05-03 12:00:00");
        r.await();
        // A null message shows onError never ran, so value holds the hex that onSuccess(String)
        // stored.
        assertEquals(null, r.message);
        return (String) r.value;
    }

    @Test
    public void createGivesHexOfTheRoomCode() throws Exception {
        Reply r = new Reply();
        new StringRequester(APP, SECRET, COMMUNITY, r).requestString(ACCOUNT, "101", "2024-05-01", "2024-05-02");
        String hex = (String) r.await().value;
        assertTrue(hex, hex.matches("([0-9a-f]{2})+"));
        // The decoded text shows the absent build and floor as null, in the form
        // community/null/null/room;start;end.
        assertTrue(QrCodeGenerator.hexToString(hex).contains("C01/null/null/101;2024-05-01;2024-05-02"));
    }

    @Test
    public void overlappingRequestsOnOneRequesterAnswerTheirOwnCallbacks() throws Exception {
        StringRequester requester = new StringRequester(APP, SECRET);
        Reply a = new Reply(), b = new Reply();
        // Each request carries its own callback on one shared requester; the checks below show
        // that neither answer reaches the other Reply.
        synchronized (server) { // the server answers neither until both are sent
            requester.sendRequestWithCallback(ACCOUNT, COMMUNITY, "", "", "501", "", "", a);
            requester.sendRequestWithCallback(ACCOUNT, COMMUNITY, "", "", "502", "", "", b);
        }
        assertTrue(QrCodeGenerator.hexToString((String) a.await().value).contains("/501;"));
        assertTrue(QrCodeGenerator.hexToString((String) b.await().value).contains("/502;"));
    }

    @Test
    public void lookUpByIdGivesTheCode() throws Exception {
        String hex = create("", "", "102");
        Reply r = new Reply();
        new QrCodeRequester(APP, SECRET).requestQrCodeWithCallback(COMMUNITY, hex, r);
        QRCode q = (QRCode) r.await().value;
        assertEquals(hex, q.getData());
        // The address joins community, build, floor and room with spaces and ends with a space; an
        // empty build and floor show as null.
        assertEquals("C01 null null 102 ", q.getAddress());
    }

    @Test
    public void roomCodeWithAndWithoutBuildAndFloor() throws Exception {
        String plain = create("", "", "201");
        String built = create("B1", "F2", "201");
        Reply r = new Reply();
        new QrCodeRequester(APP, SECRET, COMMUNITY, r).createQrCode(ACCOUNT, "", "", "201", "", "");
        // Creating the same room again returns the same data as the earlier create, both with the
        // constructor's callback and with a per-call callback.
        assertEquals(plain, ((QRCode) r.await().value).getData());
        r = new Reply();
        new QrCodeRequester(APP, SECRET).createQrCodeWithCallback(ACCOUNT, COMMUNITY, "B1", "F2", "201", "", "", r);
        QRCode q = (QRCode) r.await().value;
        assertEquals(built, q.getData());
        assertEquals("C01 B1 F2 201 ", q.getAddress());
    }

    @Test
    public void cancelRemovesTheRoomCodesAndLookUpThenFails() throws Exception {
        String hex = create("", "", "301");
        Reply r = new Reply();
        // requestVoid removes the room's codes; afterwards both a look-up and a second cancel end
        // in onError with 404.
        new VoidRequester(APP, SECRET, COMMUNITY, r).requestVoid(ACCOUNT, "301", "", "");
        assertEquals("ok", r.await().value);
        // server status != 200 reaches onError with the server's info and status
        r = new Reply();
        new QrCodeRequester(APP, SECRET).requestQrCodeWithCallback(COMMUNITY, hex, r);
        r.assertError("二维码不存在", 404);
        r = new Reply();
        new VoidRequester(APP, SECRET).sendVoidRequestWithCallback(ACCOUNT, COMMUNITY, "", "", "301", "", "", r);
        r.assertError("该房间没有二维码", 404);
    }

    @Test
    public void drawnCodeDecodesBackToItsText() throws Exception {
        String hex = create("", "", "401");
        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(0xffff0000);
        // generateQrCode takes the hex, while generateQrCodeWithLogo takes the decoded text. Both
        // must read back to the same text, even with a red 40 by 40 logo in a 300 by 300 code.
        for (Bitmap b : new Bitmap[]{QrCodeGenerator.generateQrCode(hex, 300, 300),
                QrCodeGenerator.generateQrCodeWithLogo(QrCodeGenerator.hexToString(hex), 300, 300, logo)}) {
            int[] pixels = new int[300 * 300];
            // Copies the 300 by 300 pixels into the int array that zxing's RGBLuminanceSource
            // reads.
            b.getPixels(pixels, 0, 300, 0, 0, 300, 300);
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
            assertEquals(QrCodeGenerator.hexToString(hex), new QRCodeReader().decode(image).getText());
        }
    }

    @Test
    public void emptyAccountCommunityOrRoomFailAtOnceAndSendNothing() throws Exception {
        int before = server.getRequests();
        Reply a = new Reply(), b = new Reply(), c = new Reply();
        new QrCodeRequester(APP, SECRET).createQrCodeWithCallback("", COMMUNITY, "", "", "1", "", "", a);
        // A null community counts as empty here as well.
        new StringRequester(APP, SECRET, null, b).requestString(ACCOUNT, "1", "", "");
        new VoidRequester(APP, SECRET).sendVoidRequestWithCallback(ACCOUNT, COMMUNITY, "", "", "", "", "", c);
        for (Reply r : new Reply[]{a, b, c}) {
            // A count of 0 straight after the calls shows the error was delivered synchronously;
            // the unchanged request counter below shows nothing was sent.
            assertEquals(0, r.done.getCount());
            r.assertError("参数错误", 400);
        }
        assertEquals(before, server.getRequests());
    }

    @Test
    public void httpErrorsBecomeSdkErrors() throws Exception {
        Reply r = new Reply();
        // A wrong secret is refused by the server with 401.
        new QrCodeRequester(APP, "wrong").requestQrCodeWithCallback(COMMUNITY, "00", r);
        r.assertError("请求验证出错", 401);

        String key = System.getProperty("beltabex.sdk.publicKey");
        // Blanking the key makes the request fail with 400; the finally restores the key for later
        // tests.
        System.setProperty("beltabex.sdk.publicKey", "");
        try {
            r = new Reply();
            new QrCodeRequester(APP, SECRET).requestQrCodeWithCallback(COMMUNITY, "00", r);
            r.assertError("请求错误", 400);
        } finally {
            System.setProperty("beltabex.sdk.publicKey", key);
        }

        // During an outage the server fails requests, and the SDK reports 500.
        server.setOutage(true);
        try {
            r = new Reply();
            new StringRequester(APP, SECRET).sendRequestWithCallback(ACCOUNT, COMMUNITY, "", "", "1", "", "", r);
            r.assertError("服务器内部错误", 500);
        } finally {
            server.setOutage(false);
        }
    }

    @Test
    public void noServerGivesNetworkError() throws Exception {
        // Kept so the server restarts on the same port as the url the properties point to.
        int port = server.getPort();
        server.stop();
        try {
            Reply r = new Reply();
            new QrCodeRequester(APP, SECRET).requestQrCodeWithCallback(COMMUNITY, "00", r);
            // With nothing listening, the request ends in the network message with status 403.
            r.assertError("网络连接不可用", 403);
        } finally {
            server.start(port);
        }
    }
}
