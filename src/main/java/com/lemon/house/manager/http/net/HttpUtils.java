/*
 * Builds and runs blocking HTTP GET and POST requests on the Apache HttpClient stack, with helpers
 * for network state, APN proxy lookup and query-string encoding. Every public openUrl* method and
 * postStringEntity picks a client by URL prefix: getHttpsClient for "https", otherwise
 * getHttpClient, which checks connectivity and may set an APN proxy. It then builds a GET with
 * params in the URL, or a POST with a multipart, form, JSON or plain string body, and passes it to
 * one of three execute* methods. Those methods share the static sTimer to abort a request still
 * running after REQUEST_TIMEOUT, record sent and received traffic, and shut down the client's
 * connection manager in finally, so a client serves exactly one request. The static mConnMgr and
 * reflection fields are filled lazily and shared across calls.
 */
package com.lemon.house.manager.http.net;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lemon.house.manager.application.KyptApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParamBean;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and nested types, so callers use it without creating an instance.
 */
public class HttpUtils {

    /**
     * Set by beginConnect on first use and read by endConnectivity, so it stays null, and
     * endConnectivity does nothing, until beginConnect has run once; getConnectionState declares a
     * local of the same name that shadows it.
     */
    private static ConnectivityManager mConnMgr;


    /**
     * 请求超时： 2分钟
     */
    public static final int REQUEST_TIMEOUT = 2 * 60 * 1000;
    /**
     * Http timeout, Unit:millisecond
     */
    public static int TIMEOUT = 1 * 60 * 1000;

    /**
     * Bundle key whose value must be a nested Bundle mapping part names to file paths; both
     * multipart builders attach each existing file under its nested key as "application/zip".
     */
    public static final String GZIP_FILE_NAME = "GZIP_FILE_NAME";

    /**
     * Bundle key read like GZIP_FILE_NAME, except that the builders attach its files as
     * "image/jpeg".
     */
    public static final String TYPE_FILE_NAME = "TYPE_FILE_NAME";

    /**
     * Http upload timeout, Unit:millisecond
     */
    public static int UPLOAD_TIMEOUT = 1 * 60 * 1000;

    /**
     * The size of socket buffer
     */
    public static int SOCKET_BUFFER_SIZE = 8192;

    /**
     * HTTP method: GET
     */
    public static final String METHOD_GET = "GET";

    /**
     * HTTP method: POST
     */
    public static final String METHOD_POST = "POST";

    /**
     * Http post method.
     */
    public static final String HTTP_POST = "POST";

    /**
     * Http get method.
     */
    public static final String HTTP_GET = "GET";

    /**
     * HTTP Status code: 200 means everything is ok.
     */
    public static int HTTP_STATUS_OK = 200;

    /**
     * Result of getNetworkState; getHttpClient throws on NOTHING and looks up an APN proxy on
     * MOBILE, while WIFI needs no extra setup.
     */
    public enum NetworkState {
        NOTHING, MOBILE, WIFI
    }

    /**
     * Written into both name and apn by getAPN when the preferred APN row, the active network's
     * extra info and the operator name all come back empty.
     */
    private static final String NO_APN = "N/A";

    /**
     * Thread for checking the connection overtime
     */
    private static Timer sTimer = new Timer();

    /**
     * Pairs a request with a finish flag that the calling thread sets and the sTimer thread reads;
     * the watchdog task from getRequestTimerTask aborts the request only while isFinish is still
     * false.
     */
    private static class RequestWrapper {

        private HttpUriRequest mRequest;

        /**
         * Whether the execution of HttpRequest is finished
         */
        private boolean isFinish;

        public RequestWrapper(HttpUriRequest req) {
            mRequest = req;
            isFinish = false;
        }
    }

    /**
     * Queried by getAPN's general branch for the name and apn columns, of which only the first row
     * is used.
     */
    static final Uri PREFERRED_APN_URI = Uri
            .parse("content://telephony/carriers/preferapn");

    /**
     * Result holder filled by getAPN; its constructor is package-private, so code outside this
     * package only reads the public fields or getters.
     */
    public static class APNWrapper {
        APNWrapper() {
        }

        /**
         * Proxy's address
         */
        public String proxy;

        /**
         * The APN name
         */
        public String name;

        /**
         * Port number
         */
        public int port;

        /**
         * APN value
         */
        public String apn;

        public String getApn() {
            return apn;
        }

        public String getName() {
            return name;
        }

        public int getPort() {
            return port;
        }

        public String getProxy() {
            return proxy;
        }

    }

    /**
     * Turns every top-level key of params into a multipart part: nested Bundles under
     * TYPE_FILE_NAME or GZIP_FILE_NAME become file parts named by their nested keys, "file"
     * becomes one image/jpeg part, and all other keys become UTF-8 text parts. Files that do not
     * exist are skipped without error. params must be non-null because its key set is read
     * directly. Example: {"file": "/a.jpg", "user name": "x"} gives a "file" part if /a.jpg exists
     * and a text part named "user+name" holding "x".
     */
    private static MultipartEntity buildMultipartEntity(Bundle params)
            throws TalkBabyIOException {
        MultipartEntity mpEntity = new MultipartEntity();

        for (String key : params.keySet()) {
            if (TYPE_FILE_NAME.equals(key) || GZIP_FILE_NAME.equals(key)) {
                Object value = params.get(key);
                // A value under one of the two file keys that is not a Bundle is ignored, and no
                // text part is made for it either.
                if (value != null && value instanceof Bundle) {
                    Bundle bundleValue = (Bundle) value;
                    for (String bundleKey : bundleValue.keySet()) {
                        File file = new File(bundleValue.getString(bundleKey));
                        if (file.exists()) {
                            ContentBody cbFile = null;
                            // The outer key, not the file itself, decides the MIME type, so a zip
                            // listed under TYPE_FILE_NAME is still sent as image/jpeg.
                            if (TYPE_FILE_NAME.equals(key)) {
                                cbFile = new FileBody(file, "image/jpeg");
                            } else {
                                cbFile = new FileBody(file, "application/zip");
                            }

                            mpEntity.addPart(bundleKey, cbFile);
                        }
                    }
                }
            } else {
                try {
                    if ("file".equals(key)) {
                        File file = new File(params.getString(key));
                        if (file.exists()) {
                            ContentBody cbFile = new FileBody(file,
                                    "image/jpeg");
                            mpEntity.addPart(key, cbFile);
                        }
                    } else {
                        // getString yields null for a missing key or a non-String value; either is
                        // sent as an empty text part rather than being dropped.
                        String value = params.getString(key);
                        if (value == null) {
                            value = "";
                        }

                        StringBody sbContent = new StringBody(value,
                                Charset.forName("UTF-8"));
                        // Only the part name is URL-encoded, using the single-argument encoder;
                        // the value goes into the body as raw UTF-8 text.
                        mpEntity.addPart(URLEncoder.encode(key), sbContent);
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new TalkBabyIOException(e);
                }
            }
        }

        return mpEntity;
    }

    /**
     * Same key handling as buildMultipartEntity, but builds an UploadMultipartEntity so a progress
     * listener can be attached, and it gives the "file" part no explicit MIME type.
     */
    private static UploadMultipartEntity buildUploadMultipartEntity(
            Bundle params) throws TalkBabyIOException {
        UploadMultipartEntity mpEntity = new UploadMultipartEntity();

        for (String key : params.keySet()) {
            if (TYPE_FILE_NAME.equals(key) || GZIP_FILE_NAME.equals(key)) {
                Object value = params.get(key);
                if (value != null && value instanceof Bundle) {
                    Bundle bundleValue = (Bundle) value;
                    for (String bundleKey : bundleValue.keySet()) {
                        File file = new File(bundleValue.getString(bundleKey));
                        if (file.exists()) {
                            ContentBody cbFile = null;
                            if (TYPE_FILE_NAME.equals(key)) {
                                cbFile = new FileBody(file, "image/jpeg");
                            } else {
                                cbFile = new FileBody(file, "application/zip");
                            }
                            mpEntity.addPart(bundleKey, cbFile);
                        }
                    }
                }
            } else {
                try {
                    if ("file".equals(key)) {
                        File file = new File(params.getString(key));
                        if (file.exists()) {
                            // No content type is passed here, so FileBody's default applies
                            // instead of the image/jpeg used by buildMultipartEntity.
                            ContentBody cbFile = new FileBody(file);
                            mpEntity.addPart(key, cbFile);
                        }
                    } else {
                        String value = params.getString(key);
                        if (value == null) {
                            value = "";
                        }
                        StringBody sbContent = new StringBody(value,
                                Charset.forName("UTF-8"));
                        mpEntity.addPart(URLEncoder.encode(key), sbContent);
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new TalkBabyIOException(e);
                }
            }
        }

        return mpEntity;
    }

    /**
     * Parse a URL query and fragment parameters into a key-value bundle.
     *
     * @param url the URL to parse
     * @return a dictionary bundle of keys and values
     */
    public static Bundle decodeUrl(String url) {
        Bundle params = new Bundle();
        if (url != null) {
            // Expects a bare query string without a leading '?'. Pairs are split on '&' and then
            // on '=', so "a=1&b=x%20y" gives {a: "1", b: "x y"}. Anything after a second '=' in a
            // pair is dropped, and a pair without a value ("a" or "a=") gives "".
            String array[] = url.split("&");
            for (String parameter : array) {
                String v[] = parameter.split("=");
                params.putString(urlDecode(v[0]), v.length > 1 ? urlDecode(v[1]) : "");
            }
        }
        return params;
    }

    /**
     * Construct a url encoded set of parameters from a Bundle The parameters
     * will be encoded, so you can pass in arbitrary chars.
     *
     * @param parameters - A bundle of name/value pairs to encode.
     * @return - The url encoded representation of the parameters.
     */
    public static String encodeUrl(Bundle parameters) {
        // A null bundle yields "" rather than null, so getCompleteUrl produces a trailing "?" with
        // nothing after it.
        if (parameters == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // Pairs come out in the Bundle's key-set order, which is not sorted, so callers must not
        // rely on parameter order.
        for (String key : parameters.keySet()) {
            if (first)
                first = false;
            else
                sb.append("&");
            // urlEncode maps null or empty values to "", and getString returns null for non-String
            // values, so {n: 5} encodes as "n="; {q: "a b", n: "1"} gives "q=a+b&n=1" in some
            // order.
            sb.append(urlEncode(key) + "=" + urlEncode(parameters.getString(key)));
        }
        return sb.toString();

    }

    /**
     * Stops using the mobile network feature started by beginConnect.
     */
    protected static void endConnectivity(String networkFeature) {
        // Releases the mobile network feature that beginConnect started; when beginConnect never
        // ran, the cached manager is null and this does nothing.
        if (mConnMgr != null) {
            mConnMgr.stopUsingNetworkFeature(
                    ConnectivityManager.TYPE_MOBILE,
                    networkFeature
            );
        }
    }

    /**
     * Runs the request under the watchdog, fails on any status other than 200, unwraps a gzip body
     * and passes the stream to handler. The stream and the client's connection manager are closed
     * in finally, so the handler must read everything it needs inside onRecvInputStream. Returns
     * null when handler is null.
     */
    private static Object executeHttpRequestStream(int accountId,
                                                   HttpClient httpClient,
                                                   HttpUriRequest httpRequest,
                                                   Context context,
                                                   IHandleInputStream handler) throws TalkBabyIOException {
        HttpResponse resp = null;
        Object result = null;
        InputStream instream = null;
        RequestWrapper request = new RequestWrapper(httpRequest);
        // A TimerTask can be scheduled only once, so each execute attempt needs its own task from
        // getRequestTimerTask.
        TimerTask task = getRequestTimerTask(request);
        try {
            try {
                // If execute has not returned within REQUEST_TIMEOUT (two minutes), the task
                // aborts the request from the timer thread.
                sTimer.schedule(task, REQUEST_TIMEOUT);
                // Record the traffic sent
                TrafficMonitor
                        .getInstace(context).recordTxTraffic(accountId, httpRequest);
                resp = httpClient.execute(httpRequest);
                // Marks completion so a task that fires later leaves the finished request alone.
                request.isFinish = true;
            } catch (NullPointerException e) {

                // On a NullPointerException from the first attempt, the old task is cancelled and
                // a fresh one scheduled, because a cancelled TimerTask cannot be scheduled again.
                // The request is then tried once more, and a second NullPointerException becomes a
                // TalkBabyIOException.
                task.cancel();
                task = getRequestTimerTask(request);
                sTimer.schedule(task, REQUEST_TIMEOUT);
                try {
                    // Record the traffic sent
                    TrafficMonitor
                            .getInstace(context).recordTxTraffic(accountId, httpRequest);
                    resp = httpClient.execute(httpRequest);
                    request.isFinish = true;
                } catch (NullPointerException e1) {
                    throw new TalkBabyIOException(e1);
                } finally {
                    task.cancel();
                    sTimer.purge();
                }

            } finally {
                // Cancelling and purging after every attempt removes spent tasks from the shared
                // timer queue, so finished requests do not pile up there.
                task.cancel();
                sTimer.purge();
            }

            // Record the traffic received
            TrafficMonitor.getInstace(context).recordRxTraffic
                    (accountId, resp);

            // Status line contains http version, status code and description
            StatusLine status;
            status = resp.getStatusLine();
            // Only an exact 200 counts as success; other 2xx codes such as 204 are thrown as
            // errors, with the status line in the message.
            if (status.getStatusCode() != HTTP_STATUS_OK) {
                throw new TalkBabyIOException(String.format(
                        "Invalid response from server: %s",
                        status.toString()));
            }

            instream = resp.getEntity().getContent();
            Header contentEncoding = resp.getFirstHeader("Content-Encoding");
            // The header match ignores case and looks for "gzip" anywhere in the value, so "GZIP"
            // also leads to decompression; other encodings pass through unchanged.
            if (contentEncoding != null
                    && contentEncoding.getValue().toLowerCase().indexOf("gzip") > -1) {
                instream = new GZIPInputStream(instream);

            }

            if (handler != null) {
                result = handler.onRecvInputStream(instream);
            }
        } catch (IOException e) {
            throw new TalkBabyIOException(e);
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (Exception eee) {
                }
            }

            // Shuts down this client's connections even after a failure, so a client from
            // getHttpClient or getHttpsClient must not be reused for a second request.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return result;
    }

    /**
     * Uses the same watchdog, retry, status check and gzip handling as executeHttpRequestStream,
     * but buffers the whole body in memory and returns it as a String.
     */
    private static String executeHttpRequestString(int accountId,
                                                   HttpClient httpClient, HttpUriRequest httpRequest, Context context)
            throws TalkBabyIOException {
        InputStream instream = null;
        ByteArrayOutputStream baos = null;
        HttpResponse resp = null;
        RequestWrapper request = new RequestWrapper(httpRequest);
        TimerTask task = getRequestTimerTask(request);

        try {
            try {
                sTimer.schedule(task, REQUEST_TIMEOUT);
                // Record the traffic sent
                TrafficMonitor.getInstace(context).recordTxTraffic
                        (accountId, httpRequest);
                resp = httpClient.execute(httpRequest);
                request.isFinish = true;
            } catch (NullPointerException e) {
                task.cancel();
                task = getRequestTimerTask(request);
                sTimer.schedule(task, REQUEST_TIMEOUT);

                try {
                    // Record the traffic sent
                    TrafficMonitor.getInstace(context).recordTxTraffic
                            (accountId, httpRequest);
                    resp = httpClient.execute(httpRequest);
                    request.isFinish = true;
                } catch (NullPointerException e1) {
                    throw new TalkBabyIOException(e1);
                } finally {
                    task.cancel();
                    sTimer.purge();
                }
            } finally {
                task.cancel();
                sTimer.purge();
            }

            // Record the traffic received
            TrafficMonitor.getInstace(context).recordRxTraffic
                    (accountId, resp);

            // Status line contains http version, status code and description
            StatusLine status;
            status = resp.getStatusLine();
            if (status.getStatusCode() != HTTP_STATUS_OK) {
                throw new TalkBabyIOException(String.format(
                        "Invalid response from server: %s",
                        status.toString()));
            }

            // Pull content stream from response
            HttpEntity entity = resp.getEntity();
            instream = entity.getContent();
            baos = new ByteArrayOutputStream();
            // Reads in 512-byte chunks until read returns -1; a 1300-byte body takes three reads
            // of 512, 512 and 276 bytes.
            byte[] buffer = new byte[512];
            int len = -1;

            Header contentEncoding = resp.getFirstHeader("Content-Encoding");
            if (contentEncoding != null
                    && contentEncoding.getValue().toLowerCase().indexOf("gzip") > -1) {
                instream = new GZIPInputStream(instream);
            }

            while ((len = instream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }

            // Decodes the bytes with the platform default charset rather than any charset named in
            // the response headers.
            return new String(baos.toByteArray());
        } catch (IOException e) {
            throw new TalkBabyIOException(e);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Gives handler the request before each execute attempt and the raw HttpResponse afterwards,
     * and returns whatever the handler returns. It does not check the status code, so the handler
     * also sees non-200 responses. Returns null when handler is null.
     */
    private static Object executeHttpRequestWithResponse(int accountId,
                                                         HttpClient httpClient, HttpUriRequest httpRequest,
                                                         Context context, IHandleHttpMessage handler)
            throws TalkBabyIOException {
        HttpResponse resp = null;
        RequestWrapper request = new RequestWrapper(httpRequest);
        TimerTask task = getRequestTimerTask(request);
        try {
            try {
                sTimer.schedule(task, REQUEST_TIMEOUT);
                // Record the traffic sent
                TrafficMonitor.getInstace(context).recordTxTraffic
                        (accountId, httpRequest);
                if (handler != null) {
                    // Runs before execute, so the handler can inspect the request first; on the
                    // NullPointerException retry it is called a second time.
                    handler.onRecvHttpRequst(httpRequest);
                }
                resp = httpClient.execute(httpRequest);
                request.isFinish = true;
            } catch (NullPointerException e) {
                task.cancel();
                task = getRequestTimerTask(request);
                sTimer.schedule(task, REQUEST_TIMEOUT);
                try {
                    // Record the traffic sent
                    TrafficMonitor.getInstace(context).recordTxTraffic
                            (accountId, httpRequest);
                    if (handler != null) {
                        handler.onRecvHttpRequst(httpRequest);
                    }
                    resp = httpClient.execute(httpRequest);
                    request.isFinish = true;
                } catch (NullPointerException e1) {
                    throw new TalkBabyIOException(e1);
                } finally {
                    task.cancel();
                    sTimer.purge();
                }

            } finally {
                task.cancel();
                sTimer.purge();
            }

            // Record the traffic received
            TrafficMonitor.getInstace(context).recordRxTraffic
                    (accountId, resp);
            // The connection manager is shut down in finally right after this returns, so the
            // handler must consume the response entity before returning.
            if (handler != null) {
                return handler.onRecvHttpResponse(resp);
            }
        } catch (IOException e) {
            throw new TalkBabyIOException(e);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return null;
    }

    /**
     * Created lazily by getPhoneSystem and getAPN; beginConnect uses it without a null check,
     * relying on getAPN having called getPhoneSystem first.
     */
    private static Reflection reflection;

    /**
     * Starts the mobile network feature named by type and maps the status onto two constants read
     * by reflection from a platform class; it returns 1 only when the status equals
     * FEATURE_REQUEST_STARTED, and -1 in every other case.
     */
    private static int beginConnect(String type, Context context) {

        if (mConnMgr == null) {
            mConnMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        // Both constants default to 0, so when reflection fails a status of 0 matches the first
        // comparison and the method returns -1.
        Integer FEATURE_ALREADY_ACTIVE = 0, FEATURE_REQUEST_STARTED = 0;

        int status = mConnMgr.startUsingNetworkFeature(
                ConnectivityManager.TYPE_MOBILE, type);

        try {
            FEATURE_ALREADY_ACTIVE = (Integer) reflection.getStaticProperty(
                    "oms.dcm.DataConnectivityConstants",
                    "FEATURE_ALREADY_ACTIVE");
            FEATURE_REQUEST_STARTED = (Integer) reflection.getStaticProperty(
                    "oms.dcm.DataConnectivityConstants",
                    "FEATURE_REQUEST_STARTED");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (status == FEATURE_ALREADY_ACTIVE.intValue()) {
            return -1;
        } else if (status == FEATURE_REQUEST_STARTED.intValue()) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Picks one of two lookups by platform version and SIM operator. On the two listed versions
     * with one of the two listed operator codes, it reads the APN group table, starts the mobile
     * feature and fetches proxy settings by reflection. Otherwise it reads the preferred-APN
     * provider and falls back step by step. Returns null only on the first path, when queryApn
     * finds no cursor.
     */
    public static APNWrapper getAPN(Context context) {
        String value = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();

        String version = getPhoneSystem();

        APNWrapper wrapper = new APNWrapper();

        if (!TextUtils.isEmpty(version) && (version.equals("Ophone OS 2.0") || version.equals("OMS2.5"))
                && (value.equals("46000") || value.equals("46002"))) {

            // With true, queryApn reads the first row of the APN group table; apn[0] holds its
            // type column and apn[1] its name column.
            String[] apn = queryApn(context, true);

            if (apn != null) {
                int result = beginConnect(apn[0], context);
                // On "Ophone OS 2.0", a beginConnect result of -1 replaces the first row with the
                // row that queryApn(context, false) reads.
                if (version.equals("Ophone OS 2.0")
                        && (-1 == result || 0 == result)) {
                    apn = queryApn(context, false);
                } else if (version.equals("OMS2.5") && (0 == result)) {
                    apn = queryApn(context, false);
                }
                if (reflection == null) {
                    reflection = new Reflection();
                }
                String[] array_apn = null;
                String proxyAndPort = null;
                try {
                    // getApnSettings receives the two-element row; the third comma-separated field
                    // of its first result, trimmed, is passed to getProxyAndPort. Any exception
                    // along the way leaves proxyAndPort null, which selects the system-proxy
                    // fallback below.
                    Object[] apnSettings = (Object[]) reflection.invokeStaticMethod(
                            "oms.dcm.DataConnectivityHelper", "getApnSettings",
                            new Object[]{context, apn});
                    array_apn = apnSettings[0].toString().split(",");
                    proxyAndPort = (String) reflection.invokeStaticMethod(
                            "oms.dcm.DataConnectivityHelper", "getProxyAndPort",
                            new Object[]{context, array_apn[2].trim()});
                } catch (Exception e) {
                    e.printStackTrace();
                    proxyAndPort = null;
                }
                String apn_proxy = null;
                String apn_port = null;
                if (proxyAndPort == null) {
                    // Fallback when no proxy string was obtained: name and apn come from the
                    // queryApn row, trimmed, or "" when null, and proxy and port come from the
                    // system defaults.
                    wrapper.name = apn[0] == null ? "" : apn[0].trim();
                    wrapper.apn = apn[1] == null ? "" : apn[1].trim();
                    wrapper.proxy = Proxy.getDefaultHost();
                    wrapper.proxy = TextUtils.isEmpty(wrapper.proxy) ? "" : wrapper.proxy;
                    wrapper.port = Proxy.getDefaultPort();
                    // A non-positive default port becomes 80, so getDefaultPort returning -1
                    // leaves port at 80.
                    wrapper.port = wrapper.port > 0 ? wrapper.port : 80;
                    // Releases the feature that beginConnect started; both branches do this before
                    // returning the wrapper.
                    endConnectivity(apn[0]);
                } else {
                    // Expects "host:port", so "host:8080" gives proxy "host" and port 8080;
                    // without a ":" apn_port stays null and parseInt below throws
                    // NumberFormatException.
                    String[] hostAndPort = proxyAndPort.split(":");
                    if (hostAndPort != null && hostAndPort.length >= 2) {
                        apn_proxy = hostAndPort[0];
                        apn_port = hostAndPort[1];
                    }
                    wrapper.name = array_apn[1].substring(1);
                    wrapper.name = array_apn[2].substring(1);
                    wrapper.proxy = apn_proxy;
                    wrapper.port = Integer.parseInt(apn_port);
                    endConnectivity(apn[0]);
                }
                return wrapper;
            }
        } else {
            Cursor myCursor = null;
            try {
                // A failing query is swallowed and leaves the cursor null, which falls through to
                // the other sources.
                myCursor = context.getContentResolver().query(PREFERRED_APN_URI,
                        new String[]{"name", "apn", "proxy", "port"}, null, null, null);
            } catch (Exception e) {
            }

            if (myCursor != null) {
                // Only the first row is read; an empty cursor leaves name and apn null, and the
                // checks below then fill apn.
                myCursor.moveToFirst();
                if (!myCursor.isAfterLast()) {
                    wrapper.name = myCursor.getString(0) == null ? "" : myCursor.getString(0).trim();
                    wrapper.apn = myCursor.getString(1) == null ? "" : myCursor.getString(1).trim();

                }
                myCursor.close();
            }

            // Fallback chain for apn: preferred APN row, then the active network's extra info,
            // then the network operator name, and finally NO_APN for both name and apn.
            if (TextUtils.isEmpty(wrapper.apn)) {
                ConnectivityManager mCm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = mCm.getActiveNetworkInfo();
                if (ni != null) {
                    wrapper.apn = ni.getExtraInfo();
                }
            }

            if (TextUtils.isEmpty(wrapper.apn)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                wrapper.apn = tm.getNetworkOperatorName();
            }

            if (TextUtils.isEmpty(wrapper.apn)) {
                wrapper.name = NO_APN;
                wrapper.apn = NO_APN;
            }

            // Proxy and port are always taken from the system defaults on this branch, with the
            // same "" and 80 substitutions as above.
            wrapper.proxy = Proxy.getDefaultHost();
            wrapper.proxy = TextUtils.isEmpty(wrapper.proxy) ? "" : wrapper.proxy;
            wrapper.port = Proxy.getDefaultPort();
            wrapper.port = wrapper.port > 0 ? wrapper.port : 80;
            return wrapper;
        }
        return null;
    }


    /**
     * Add params into url
     */
    public static String getCompleteUrl(String url, Bundle params) {
        StringBuilder urlBuilder = new StringBuilder();
        String[] urlAndParam = url.split("\\?");
        if (urlAndParam.length == 2) {
            urlBuilder.append(urlAndParam[0]).append("?");

            String[] pairs = urlAndParam[1].split("&");
            boolean first = true;
            for (String param : pairs) {
                String[] keyValue = param.split("=");
                if (first) {
                    first = false;
                } else {
                    urlBuilder.append("&");
                }

                if (keyValue.length == 2) {
                    urlBuilder.append(URLEncoder.encode(keyValue[0])).append("=").append(URLEncoder.encode(keyValue[1]));
                } else {
                    urlBuilder.append(param);
                }
            }

            if (params != null && !params.isEmpty()) {
                urlBuilder.append("&").append(encodeUrl(params));
            }
        } else {
            urlBuilder.append(url).append("?").
                    append(encodeUrl(params));
        }

        return urlBuilder.toString();
    }

    /**
     * Returns UNKNOWN when no network is active, so isConnected is then false.
     */
    public static NetworkInfo.State getConnectionState(Context context) {
        ConnectivityManager mConnMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = mConnMgr.getActiveNetworkInfo();

        if (info != null) {
            return info.getState();
        } else {
            return NetworkInfo.State.UNKNOWN;
        }
    }

    /**
     * Throws when there is no usable network and, on mobile, routes through the APN proxy when
     * getAPN reports a non-empty host. Socket and connect timeouts are each TIMEOUT (one minute),
     * separate from the two-minute REQUEST_TIMEOUT watchdog in the execute methods.
     */
    public static HttpClient getHttpClient(Context context)
            throws TalkBabyIOException {
        HttpClient httpClient = null;
        NetworkState state = getNetworkState(context);
        httpClient = new DefaultHttpClient();
        if (state == NetworkState.NOTHING) {
            // No connection
            throw new TalkBabyIOException("NoSignalException");
        } else if (state == NetworkState.MOBILE) {
            // Connect through the APN proxy
            APNWrapper p = getAPN(context);
            // Wi-Fi connections and mobile ones with an empty proxy host connect directly.
            if (!TextUtils.isEmpty(p.proxy)) {
                httpClient.getParams().setParameter(
                        ConnRoutePNames.DEFAULT_PROXY,
                        new HttpHost(p.proxy, p.port));
            }
        }

        HttpConnectionParamBean paramsBean = new HttpConnectionParamBean(
                httpClient.getParams());
        paramsBean.setSoTimeout(TIMEOUT);
        paramsBean.setConnectionTimeout(TIMEOUT);
        paramsBean.setSocketBufferSize(SOCKET_BUFFER_SIZE);

        return httpClient;
    }

    /**
     * Used for any URL starting with "https", ignoring case. It checks no network state and sets
     * no APN proxy. It registers https on port 443 with the default SSL socket factory and plain
     * http on 80 behind a thread-safe connection manager, and uses the same timeouts and buffer
     * size as getHttpClient.
     */
    private static HttpClient getHttpsClient(Context context) throws TalkBabyIOException {
        HttpClient httpClient = null;
        SSLSocketFactory socketFacady = SSLSocketFactory.getSocketFactory();

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("https", socketFacady, 443));
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        HttpParams params = new BasicHttpParams();
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        httpClient = new DefaultHttpClient(manager, params);

        HttpConnectionParamBean paramsBean = new HttpConnectionParamBean(
                httpClient.getParams());
        paramsBean.setSoTimeout(TIMEOUT);
        paramsBean.setConnectionTimeout(TIMEOUT);
        paramsBean.setSocketBufferSize(SOCKET_BUFFER_SIZE);

        return httpClient;
    }


    public static NetworkState getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();

        String version = getPhoneSystem();

        // On the two listed platform versions, a missing or unavailable network still reports
        // MOBILE, so getHttpClient does not throw there and instead goes through the APN lookup.
        if (!TextUtils.isEmpty(version) && (version.equals("Ophone OS 2.0") || version.equals("OMS2.5"))) {
            if (info != null && info.isAvailable()) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                    return NetworkState.MOBILE;
                else
                    return NetworkState.WIFI;
            } else {
                return NetworkState.MOBILE;
            }
        } else {
            // Elsewhere, an absent or unavailable network is NOTHING and any non-mobile type
            // counts as WIFI.
            if (info == null || !info.isAvailable()) {
                return NetworkState.NOTHING;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NetworkState.MOBILE;
            } else {
                return NetworkState.WIFI;
            }
        }
    }

    /**
     * Reads a system property through reflection on the SystemProperties class; it returns "" when
     * the property is unset, because that is the default passed in, and null when reflection
     * fails, so callers test isEmpty before comparing.
     */
    private static String getPhoneSystem() {
        String version = null;
        if (reflection == null) {
            reflection = new Reflection();
        }
        try {
            Object instance = reflection.newInstance(
                    "android.os.SystemProperties", new Object[]{});
            version = (String) reflection.invokeMethod(instance, "get",
                    new Object[]{"apps.setting.platformversion", ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Builds the one-shot watchdog for sTimer; when it fires it aborts the wrapped request only if
     * that request exists and has not yet been marked finished.
     */
    private static TimerTask getRequestTimerTask(final RequestWrapper request) {
        return new TimerTask() {

            @Override
            public void run() {
                if (request != null && request.mRequest != null
                        && !request.isFinish) {
                    request.mRequest.abort();
                }
            }
        };
    }

    /**
     * if params is null, it will return url
     */
    public static String getUrlAppendParams(String url,
                                            List<NameValuePair> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (NameValuePair param : params) {
                builder.append("&");
                builder.append(param.getName());
                builder.append("=");
                builder.append(param.getValue());
            }
        }
        return url + builder.toString();
    }

    /**
     * Reads until end of stream and decodes with the platform default charset; an IOException
     * mid-read is printed and the bytes read so far are returned. The caller owns the stream and
     * must close it.
     */
    public static String is2Str(InputStream is) {
        int len = 128;
        byte[] data = new byte[128];

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            while ((len = is.read(data)) > -1) {
                stream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stream.toString();
    }

    /**
     * Check the newtork connection status
     */
    public static boolean isConnected(Context context) {
        // Only CONNECTED counts, so a network that is still CONNECTING reports false.
        return NetworkInfo.State.CONNECTED.equals(getConnectionState(context));
    }

    /**
     * Later pairs overwrite earlier ones with the same name, so [(a, 1), (a, 2)] gives {a: "2"},
     * and a null list gives an empty Bundle.
     */
    public static Bundle list2Bundle(List<NameValuePair> params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (NameValuePair nvp : params) {
                bundle.putString(nvp.getName(), nvp.getValue());
            }
        }
        return bundle;
    }

    /**
     * Open Http uri to conenct,get or post data,following parse http response.
     */
    public static Object openUrlHttpFormMessage(Context context, String url,
                                                String method, Bundle params, Bundle headers, int accountId,
                                                IHandleHttpMessage handler, boolean isSendMessageInBackgroud) throws TalkBabyIOException,
            BackgroudForbiddenException {

        HttpClient httpClient;
        if (url.toLowerCase().startsWith("https")) {
            httpClient = getHttpsClient(context);
        } else {
            httpClient = getHttpClient(context);
        }
        StringBuilder requestRul = new StringBuilder();
        // Methods are compared case-sensitively with "GET" and "POST", so "get" falls through to
        // the invalid-method exception.
        if (METHOD_GET.equals(method)) {
            HttpGet request = new HttpGet(getCompleteUrl(url, params));
            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    request.addHeader(key, headers.getString(key));
                }
            }
            return executeHttpRequestWithResponse(accountId, httpClient, request, context,
                    handler);
        } else if (METHOD_POST.equals(method)) {
            HttpPost request = new HttpPost(requestRul.append(url).toString());
            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    request.addHeader(key, headers.getString(key));
                }
            }
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                if (params != null)
                    for (String key : params.keySet()) {
                        String value = params.getString(key);
                        if (value == null) {
                            value = "";
                        }
                        nameValuePairs.add(new BasicNameValuePair(key, value));
                    }
                // Sends params as an application/x-www-form-urlencoded body in UTF-8, with null or
                // non-String values sent as empty strings; a null params gives an empty form.
                request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            } catch (UnsupportedEncodingException e) {
                // should never happen. UTF8 is always supported.
                e.printStackTrace();
            }
            return executeHttpRequestWithResponse(accountId, httpClient, request, context,
                    handler);
        } else {
            throw new TalkBabyIOException("Invalid HTTP method");
        }
    }

    /**
     * Open Http uri to conenct,get or post data,following parse http response.
     * A POST sends a multipart body when params contain "file", otherwise a JSON body.
     */
    public static Object openUrlHttpMessage(Context context, String url,
                                            String method, Bundle params, Bundle headers, int accountId,
                                            IHandleHttpMessage handler, boolean isSendMessageInBackgroud) throws TalkBabyIOException,
            BackgroudForbiddenException {
        // For POST, sends a multipart body when params contain "file" and a JSON body otherwise.
        // The multipart entity is always built first, so params must be non-null for a POST.
        HttpClient httpClient;
        if (url.toLowerCase().startsWith("https")) {
            httpClient = getHttpsClient(context);
        } else {
            httpClient = getHttpClient(context);
        }
        StringBuilder requestRul = new StringBuilder();
        if (METHOD_GET.equals(method)) {
            HttpGet request = new HttpGet(getCompleteUrl(url, params));
            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    request.addHeader(key, headers.getString(key));
                }
            }

            Object result = executeHttpRequestWithResponse(accountId, httpClient, request,
                    context, handler);

            return result;
        } else if (METHOD_POST.equals(method)) {
            MultipartEntity entity = buildMultipartEntity(params);

            HttpPost request = new HttpPost(requestRul.append(url).toString());
            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    request.addHeader(key, headers.getString(key));
                }
            }
            if ((null != params) & params.containsKey("file")) {
                request.setEntity(entity);
            } else {
                JSONObject jsonp = new JSONObject();
                try {
                    if (params != null) {
                        // A "jsonStr" value is parsed and sent as the whole body, and every other
                        // key is then ignored; otherwise each key becomes a JSON name, so {"a b":
                        // "1"} sends {"a+b":"1"}.
                        if (params.containsKey("jsonStr")) {
                            jsonp = new JSONObject(params.getString("jsonStr"));
                        } else {
                            for (String key : params.keySet()) {
                                String value = params.getString(key);
                                if (value == null) {
                                    value = "";
                                }
                                jsonp.put(URLEncoder.encode(key), value);
                            }
                        }
                    }
                    // The JSON body is logged only while the application's patchLoaded flag is
                    // set.
                    if (KyptApplication.patchLoaded) {
                        Log.d("putJson", jsonp.toString());
                    }
                    // A Content-Type header passed in headers, such as the one addReqHeaderParams
                    // supplies, is what labels this body as JSON.
                    request.setEntity(new StringEntity(jsonp.toString(), "utf-8"));

                } catch (JSONException e) {
                    // On invalid jsonStr the error is only printed and the POST goes out with no
                    // body.
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    // should never happen. UTF8 is always supported.
                    e.printStackTrace();
                }
            }

            Object result = executeHttpRequestWithResponse(accountId, httpClient, request,
                    context, handler);

            return result;
        } else {
            throw new TalkBabyIOException("Invalid HTTP method");
        }
    }

    /**
     * Same as above, reporting the multipart upload progress to the listener.
     */
    public static Object openUrlHttpMessage(Context context, String url,
                                            String method, Bundle params, Bundle headers, int accountId,
                                            IHandleHttpMessage handler, boolean isSendMessageInBackgroud, UploadMultipartEntity.ProgressListener listener) throws TalkBabyIOException,
            BackgroudForbiddenException {
        // Same as the first overload, except that the multipart entity comes from
        // buildUploadMultipartEntity and nothing is logged.
        HttpClient httpClient;
        if (url.toLowerCase().startsWith("https")) {
            httpClient = getHttpsClient(context);
        } else {
            httpClient = getHttpClient(context);
        }
        StringBuilder requestRul = new StringBuilder();
        if (METHOD_GET.equals(method)) {
            HttpGet request = new HttpGet(getCompleteUrl(url, params));
            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    request.addHeader(key, headers.getString(key));
                }
            }

            Object result = executeHttpRequestWithResponse(accountId, httpClient, request,
                    context, handler);

            return result;
        } else if (METHOD_POST.equals(method)) {
            UploadMultipartEntity entity = buildUploadMultipartEntity(params);
            // The listener is attached only when one is given; without it the upload reports no
            // progress.
            if (null != entity && null != listener) {
                entity.setPropressListener(listener);
            }

            HttpPost request = new HttpPost(requestRul.append(url).toString());
            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    request.addHeader(key, headers.getString(key));
                }
            }
            if ((null != params) & params.containsKey("file")) {
                request.setEntity(entity);
            } else {
                JSONObject jsonp = new JSONObject();
                try {
                    if (params != null) {
                        if (params.containsKey("jsonStr")) {
                            jsonp = new JSONObject(params.getString("jsonStr"));
                        } else {
                            for (String key : params.keySet()) {
                                String value = params.getString(key);
                                if (value == null) {
                                    value = "";
                                }
                                jsonp.put(URLEncoder.encode(key), value);
                            }
                        }
                    }
                    // The JSON text is encoded as UTF-8, as in the overload above.
                    request.setEntity(new StringEntity(jsonp.toString(), "utf-8"));

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    // should never happen. UTF8 is always supported.
                    e.printStackTrace();
                }
            }

            Object result = executeHttpRequestWithResponse(accountId, httpClient, request,
                    context, handler);

            return result;
        } else {
            throw new TalkBabyIOException("Invalid HTTP method");
        }
    }

    /**
     * Open Http uri to connect, get or post data, following parse download
     * stream.
     */
    public static Object openUrlStream(Context context, String url,
                                       String method, Bundle params, Bundle headers, int accountId,
                                       IHandleInputStream handler, boolean isSendMessageInBackgroud)
            throws TalkBabyIOException, BackgroudForbiddenException {
        // A GET puts params in the URL; a POST always sends them as a multipart body, with no JSON
        // branch. The handler then reads the decompressed response stream, and a status other than
        // 200 throws.
        HttpClient httpClient;
        if (url.toLowerCase().startsWith("https")) {
            httpClient = getHttpsClient(context);
        } else {
            httpClient = getHttpClient(context);
        }
        StringBuilder requestRul = new StringBuilder();
        if (METHOD_GET.equals(method)) {
            HttpGet request = new HttpGet(getCompleteUrl(url, params));
            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    request.addHeader(key, headers.getString(key));
                }
            }

            return executeHttpRequestStream(accountId, httpClient, request, context, handler);
        } else if (METHOD_POST.equals(method)) {
            MultipartEntity entity = buildMultipartEntity(params);
            HttpPost request = new HttpPost(requestRul.append(url).toString());
            request.setEntity(entity);
            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    request.addHeader(key, headers.getString(key));
                }
            }
            return executeHttpRequestStream(accountId, httpClient, request, context, handler);
        } else {
            throw new TalkBabyIOException("Invalid HTTP method");
        }
    }

    /**
     * Open Http uri to conenct,get or post data,following parse returned
     * string.
     */
    public static String openUrlString(Context context, String url,
                                       String method, Bundle params, Bundle headers, int accountId,
                                       boolean isSendMessageInBackgroud) throws TalkBabyIOException,
            BackgroudForbiddenException {
        // Same request building as openUrlStream, but returns the whole response body as a String
        // through executeHttpRequestString.
        HttpClient httpClient;
        if (url.toLowerCase().startsWith("https")) {
            httpClient = getHttpsClient(context);
        } else {
            httpClient = getHttpClient(context);
        }
        StringBuilder requestRul = new StringBuilder();
        if (METHOD_GET.equals(method)) {
            HttpGet request = new HttpGet(getCompleteUrl(url, params));
            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    request.addHeader(key, headers.getString(key));
                }
            }

            return executeHttpRequestString(accountId, httpClient, request, context);
        } else if (METHOD_POST.equals(method)) {

            MultipartEntity entity = buildMultipartEntity(params);

            HttpPost request = new HttpPost(requestRul.append(url).toString());
            request.setEntity(entity);
            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    request.addHeader(key, headers.getString(key));
                }
            }

            return executeHttpRequestString(accountId, httpClient, request, context);
        } else {
            throw new TalkBabyIOException("Invalid HTTP method");
        }
    }

    public static Object postStringEntity(Context context, String url, String data, Bundle headers, int accountId,
                                          IHandleHttpMessage handler, boolean isSendMessageInBackgroud)
            throws TalkBabyIOException,
            BackgroudForbiddenException {

        HttpClient httpClient;
        if (url.toLowerCase().startsWith("https")) {
            httpClient = getHttpsClient(context);
        } else {
            httpClient = getHttpClient(context);
        }
        StringBuilder requestRul = new StringBuilder();
        StringEntity entity = null;
        try {
            // StringEntity without a charset uses the library's default charset, not the UTF-8
            // used by the other POST builders.
            entity = new StringEntity(data);
        } catch (UnsupportedEncodingException e) {
            throw new TalkBabyIOException(e);
        }

        HttpPost request = new HttpPost(requestRul.append(url).toString());
        request.setEntity(entity);
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                request.addHeader(key, headers.getString(key));
            }
        }
        return executeHttpRequestWithResponse(accountId, httpClient, request, context,
                handler);
    }

    /**
     * Reads the type and name columns of the APN group table: the first row when type is true, and
     * the third row, reached by moving to the first row and then two steps forward, when it is
     * false. The cursor is closed in finally, and a null cursor returns null.
     */
    private static String[] queryApn(Context context, boolean type) {
        Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://telephony/apgroups"),
                new String[]{"type", "name"}, null, null, null);
        String[] array_apn = new String[2];
        if (cursor != null) {
            try {
                if (type) {
                    cursor.moveToFirst();
                    array_apn[0] = cursor.getString(0);
                    array_apn[1] = cursor.getString(1);
                } else {
                    cursor.moveToFirst();
                    cursor.moveToNext();
                    cursor.moveToNext();
                    array_apn[0] = cursor.getString(0);
                    array_apn[1] = cursor.getString(1);
                }
                return array_apn;
            } finally {
                cursor.close();
            }
        } else {
            return null;
        }
    }

    /**
     * 字符串解码.
     *
     * @param str 要解码的字符串
     * @return 解码后的字符串
     */
    private static String urlDecode(String str) {
        // Null or empty input gives ""; '+' decodes to a space, so "x%20y+z" becomes "x y z".
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        String decode = "";
        try {
            decode = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return decode;
    }

    /**
     * 字符串编码.
     *
     * @param str 要编码的字符串
     * @return 编码后的字符串
     */
    private static String urlEncode(String str) {
        // Null or empty input gives ""; spaces become '+' and reserved characters are
        // percent-encoded, so "a b&c" becomes "a+b%26c".
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        String encode = "";
        try {
            encode = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return encode;
    }

    /**
     * A Handler bound to the given Looper with no overrides, so it only runs posted Runnables and
     * message callbacks on that Looper's thread.
     */
    public static class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

    }

    /**
     * Returns a new Bundle on each call, so callers can add headers without affecting others; the
     * execute methods unwrap only gzip, and Content-Type suits the JSON POST bodies.
     */
    public static Bundle addReqHeaderParams() {
        Bundle headers = new Bundle();
        headers.putString("Charset", "UTF-8");
        headers.putString("Accept", "*/*");
        headers.putString("Accept-Encoding", "gzip,deflate");
        headers.putString("Content-Type", "application/json");
        return headers;
    }

}
