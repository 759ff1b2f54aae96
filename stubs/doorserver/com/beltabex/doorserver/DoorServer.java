// Stand-in for the door-lock server that the QR-code door SDK (com.beltabex.sdk) talks to. The real
// server cannot be had here, so this one keeps the codes it creates per room and answers from them:
// POST /Mobile/Qrcode/create, getByRoom, getById and cancelByRoom, each with the form fields version
// and data (Base64 of the RSA-encrypted k=v&... text). It makes its own RSA key pair at start and
// hands out the public key (getPublicKey) for the SDK's beltabex.sdk.publicKey setting, and its
// address (getUrl) for beltabex.sdk.server. Plain JDK HTTP server on 127.0.0.1.
package com.beltabex.doorserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

public class DoorServer {
    private static final String[] PATHS = {"create", "getByRoom", "getById", "cancelByRoom"};

    private final KeyPair keys;
    private final Map<String, String> apps = new HashMap<>();
    private final List<Map<String, String>> codes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final ObjectMapper mapper = new ObjectMapper();
    private HttpServer server;
    private int nextNo = 100001;
    private int requests;
    private boolean outage;

    private static DoorServer running;

    private DoorServer() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
    }

    /**
     * The one server of this process, started on a free port at first use (the SDK reads its
     * server setting only once per process).
     */
    public static synchronized DoorServer running() throws GeneralSecurityException, IOException {
        if (running == null) {
            running = new DoorServer();
            running.start(0);
        }
        return running;
    }

    /** Lets the app with this appId (sid) and appSecret (token) in. */
    public synchronized void addApp(String sid, String token) {
        apps.put(sid, token);
    }

    /**
     * Listens on 127.0.0.1 at the port given (0 = a free one); the codes and the key pair survive a
     * stop and a new start.
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (final String path : PATHS) {
            server.createContext("/Mobile/Qrcode/" + path, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    answer(exchange, path);
                }
            });
        }
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Base64 of the X.509 public key. */
    public String getPublicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** Requests that reached the server. */
    public synchronized int getRequests() {
        return requests;
    }

    /** While on, every request gets HTTP 503, as from a server that is down for maintenance. */
    public synchronized void setOutage(boolean outage) {
        this.outage = outage;
    }

    private synchronized void answer(HttpExchange exchange, String path) throws IOException {
        requests++;
        int http = 200;
        Map<String, Object> reply = null;
        try {
            Map<String, String> form = split(read(exchange.getRequestBody()));
            Map<String, String> p = null;
            if (outage) {
                http = 503;
            } else if (!"POST".equals(exchange.getRequestMethod()) || !"1.0".equals(form.get("version"))
                    || (p = decrypt(form.get("data"))) == null) {
                http = 400;
            } else if (!apps.containsKey(p.get("sid")) || !apps.get(p.get("sid")).equals(p.get("token"))) {
                http = 401;
            } else if ("create".equals(path)) {
                reply = create(p);
            } else if ("getById".equals(path)) {
                reply = getById(p);
            } else if ("getByRoom".equals(path)) {
                reply = getByRoom(p);
            } else {
                reply = cancelByRoom(p);
            }
        } catch (RuntimeException e) {
            http = 500;
            reply = null;
        }
        byte[] body = reply == null ? new byte[0] : mapper.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(http, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Map<String, Object> create(Map<String, String> p) {
        if (empty(p.get("mobile")) || empty(p.get("communityNo")) || empty(p.get("roomNo"))) {
            return result(400, "参数错误", null);
        }
        Map<String, String> code = new HashMap<>(p);
        code.put("room", roomOf(p));
        String text = nextNo++ + ";" + code.get("room") + ";" + p.get("startTime") + ";" + p.get("endTime")
                + ";" + Integer.toHexString(random.nextInt());
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        code.put("qrcodeString", hex.toString());
        codes.add(code);
        return result(200, "创建成功", hex.toString());
    }

    private Map<String, Object> getById(Map<String, String> p) {
        for (Map<String, String> code : codes) {
            if (code.get("qrcodeString").equals(p.get("no")) && code.get("communityNo").equals(p.get("communityNo"))) {
                return result(200, "成功", qrCode(code));
            }
        }
        return result(404, "二维码不存在", null);
    }

    private Map<String, Object> getByRoom(Map<String, String> p) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (codes.get(i).get("room").equals(roomOf(p))) {
                return result(200, "成功", qrCode(codes.get(i)));
            }
        }
        return result(404, "该房间没有二维码", null);
    }

    private Map<String, Object> cancelByRoom(Map<String, String> p) {
        int removed = 0;
        for (Iterator<Map<String, String>> it = codes.iterator(); it.hasNext(); ) {
            if (it.next().get("room").equals(roomOf(p))) {
                it.remove();
                removed++;
            }
        }
        return removed == 0 ? result(404, "该房间没有二维码", null) : result(200, "已取消" + removed + "个二维码", null);
    }

    /** The seven fields of the SDK's QRCode, and no others. */
    private static Map<String, Object> qrCode(Map<String, String> code) {
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("qrcodeString", code.get("qrcodeString"));
        q.put("logoUrl", null);
        q.put("communityName", code.get("communityNo"));
        q.put("buildName", code.get("buildNo"));
        q.put("floorName", code.get("floorNo"));
        q.put("roomName", code.get("roomNo"));
        q.put("commercialUrl", null);
        return q;
    }

    private static Map<String, Object> result(int status, String info, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("info", info);
        r.put("data", data);
        return r;
    }

    private static String roomOf(Map<String, String> p) {
        return p.get("communityNo") + "/" + p.get("buildNo") + "/" + p.get("floorNo") + "/" + p.get("roomNo");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** RSA/ECB/PKCS1Padding block by block; null when data is missing or not ours. */
    private Map<String, String> decrypt(String data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] sealed = Base64.getDecoder().decode(URLDecoder.decode(data, "UTF-8").replaceAll("\\s", ""));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            int block = (((RSAPrivateKey) keys.getPrivate()).getModulus().bitLength() + 7) / 8;
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            for (int i = 0; i < sealed.length; i += block) {
                plain.write(cipher.doFinal(sealed, i, Math.min(block, sealed.length - i)));
            }
            return split(new String(plain.toByteArray(), "UTF-8"));
        } catch (GeneralSecurityException | IllegalArgumentException | IOException e) {
            return null;
        }
    }

    /** k=v&k=v... into a map; the SDK pastes the values in verbatim. */
    private static Map<String, String> split(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), "UTF-8");
    }
}
