/*
 * Exposes the QR code operations as DomainCall requests against one shared Retrofit service. Each
 * method joins its arguments into a key=value string that ends with a Unix timestamp in seconds.
 * It passes that string through RsaEncryptor.encryptRsa and posts the result as the data field.
 * The base URL comes from a system property with a built-in fallback, and it is read once, when
 * the instance is first created. Callers enqueue the returned DomainCall with a DomainCallback to
 * run the request.
 */
package com.beltabex.sdk.domain;

import com.beltabex.sdk.util.HttpClientHolder;
import com.beltabex.sdk.util.RsaEncryptor;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

public class DomainClient {

    /**
     * Created lazily by getInstance and then reused, so the base URL and HTTP client stay fixed
     * after first use.
     */
    private static DomainClient instance;

    private final DomainService api;

    private DomainClient() {
        // Registering the DomainCall adapter factory lets DomainService methods declare DomainCall
        // return types. Without it, Retrofit has no adapter for that return type.
        api = new Retrofit.Builder().baseUrl(System.getProperty("beltabex.sdk.server", "https://api.qrdoor.example:8058"))
                .client(HttpClientHolder.getClient())
                .addCallAdapterFactory(new DomainCallAdapters.DomainCallAdapterFactory()).build()
                .create(DomainService.class);
    }

    /**
     * Returns the one shared client, constructing it on the first call.
     */
    public static DomainClient getInstance() {
        if (instance == null) {
            instance = new DomainClient();
        }
        return instance;
    }

    /**
     * Plain text before encryption has the form sid=S&token=T&communityNo=C&no=Q&timestamp=N.
     * Values are inserted verbatim, so none of them may contain & or =.
     */
    public DomainCall<ResponseBody> getQrCodeById(String sid, String appToken, String communityNo, String qrcodeString) {
        StringBuilder sb = new StringBuilder();
        sb.append("sid=").append(sid);
        sb.append("&token=").append(appToken);
        sb.append("&communityNo=").append(communityNo);
        sb.append("&no=").append(qrcodeString);
        sb.append("&timestamp=");
        // Integer division turns milliseconds into whole seconds, so 12345 ms becomes 12.
        sb.append(System.currentTimeMillis() / 1000);
        // Version is fixed at 1.0 for every endpoint. Only the encrypted string goes in data, and
        // Retrofit form-encodes both fields.
        return api.getById("1.0", RsaEncryptor.encryptRsa(sb.toString()));
    }

    /**
     * Builds sid, token, mobile, communityNo, roomNo, startTime, endTime and timestamp in that
     * order and posts them to the create endpoint. The time strings are appended exactly as given,
     * without formatting.
     */
    public DomainCall<ResponseBody> createQrCode(String sid, String appToken,
                                       String mobile, String communityNo, String roomNo,
                                       String timeBegin, String timeEnd) {
        StringBuilder sb = new StringBuilder();
        sb.append("sid=").append(sid);
        sb.append("&token=").append(appToken);
        sb.append("&mobile=").append(mobile);
        sb.append("&communityNo=").append(communityNo);
        sb.append("&roomNo=").append(roomNo);
        sb.append("&startTime=").append(timeBegin);
        sb.append("&endTime=").append(timeEnd);
        sb.append("&timestamp=");
        sb.append(System.currentTimeMillis() / 1000);
        return api.createQrCode("1.0", RsaEncryptor.encryptRsa(sb.toString()));
    }

    /**
     * Uses the same endpoint and field order as createQrCode, with buildNo and floorNo added
     * between communityNo and roomNo. The two methods differ only in the fields inside the
     * encrypted data.
     */
    public DomainCall<ResponseBody> createQrCodeByBuild(String sid, String appToken,
                                              String mobile, String communityNo, String buildNo,
                                              String floorNo, String roomNo, String timeBegin,
                                              String timeEnd) {
        StringBuilder sb = new StringBuilder();
        sb.append("sid=").append(sid);
        sb.append("&token=").append(appToken);
        sb.append("&mobile=").append(mobile);
        sb.append("&communityNo=").append(communityNo);
        sb.append("&buildNo=").append(buildNo);
        sb.append("&floorNo=").append(floorNo);
        sb.append("&roomNo=").append(roomNo);
        sb.append("&startTime=").append(timeBegin);
        sb.append("&endTime=").append(timeEnd);
        sb.append("&timestamp=");
        sb.append(System.currentTimeMillis() / 1000);
        return api.createQrCode("1.0", RsaEncryptor.encryptRsa(sb.toString()));
    }

    /**
     * Field layout matches createQrCode, but the request goes to the cancelByRoom endpoint.
     */
    public DomainCall<ResponseBody> cancelQrCodeByRoom(String sid, String appToken,
                                             String mobile, String communityNo, String roomNo,
                                             String timeBegin, String timeEnd) {
        StringBuilder sb = new StringBuilder();
        sb.append("sid=").append(sid);
        sb.append("&token=").append(appToken);
        sb.append("&mobile=").append(mobile);
        sb.append("&communityNo=").append(communityNo);
        sb.append("&roomNo=").append(roomNo);
        sb.append("&startTime=").append(timeBegin);
        sb.append("&endTime=").append(timeEnd);
        sb.append("&timestamp=");
        sb.append(System.currentTimeMillis() / 1000);
        return api.cancelByRoom("1.0", RsaEncryptor.encryptRsa(sb.toString()));
    }

    /**
     * Adds buildNo and floorNo to the cancelQrCodeByRoom layout and, like that method, posts to
     * cancelByRoom. The service declares no separate building-level cancel endpoint.
     */
    public DomainCall<ResponseBody> cancelQrCodeByBuild(String sid, String appToken,
                                              String mobile, String communityNo, String buildNo,
                                              String floorNo, String roomNo, String timeBegin,
                                              String timeEnd) {
        StringBuilder sb = new StringBuilder();
        sb.append("sid=").append(sid);
        sb.append("&token=").append(appToken);
        sb.append("&mobile=").append(mobile);
        sb.append("&communityNo=").append(communityNo);
        sb.append("&buildNo=").append(buildNo);
        sb.append("&floorNo=").append(floorNo);
        sb.append("&roomNo=").append(roomNo);
        sb.append("&startTime=").append(timeBegin);
        sb.append("&endTime=").append(timeEnd);
        sb.append("&timestamp=");
        sb.append(System.currentTimeMillis() / 1000);
        return api.cancelByRoom("1.0", RsaEncryptor.encryptRsa(sb.toString()));
    }

    /**
     * Field layout matches createQrCode, but the request goes to the getByRoom endpoint.
     */
    public DomainCall<ResponseBody> getQrCodeByRoom(String sid, String appToken,
                                          String mobile, String communityNo, String roomNo,
                                          String timeBegin, String timeEnd) {
        StringBuilder sb = new StringBuilder();
        sb.append("sid=").append(sid);
        sb.append("&token=").append(appToken);
        sb.append("&mobile=").append(mobile);
        sb.append("&communityNo=").append(communityNo);
        sb.append("&roomNo=").append(roomNo);
        sb.append("&startTime=").append(timeBegin);
        sb.append("&endTime=").append(timeEnd);
        sb.append("&timestamp=");
        sb.append(System.currentTimeMillis() / 1000);
        return api.getByRoom("1.0", RsaEncryptor.encryptRsa(sb.toString()));
    }

    /**
     * Building-level variant of getQrCodeByRoom that shares its getByRoom endpoint, with buildNo
     * and floorNo added after communityNo.
     */
    public DomainCall<ResponseBody> getQrCodeByRoomBuild(String sid, String appToken,
                                               String mobile, String communityNo, String buildNo,
                                               String floorNo, String roomNo, String timeBegin,
                                               String timeEnd) {
        StringBuilder sb = new StringBuilder();
        sb.append("sid=").append(sid);
        sb.append("&token=").append(appToken);
        sb.append("&mobile=").append(mobile);
        sb.append("&communityNo=").append(communityNo);
        sb.append("&buildNo=").append(buildNo);
        sb.append("&floorNo=").append(floorNo);
        sb.append("&roomNo=").append(roomNo);
        sb.append("&startTime=").append(timeBegin);
        sb.append("&endTime=").append(timeEnd);
        sb.append("&timestamp=");
        sb.append(System.currentTimeMillis() / 1000);
        return api.getByRoom("1.0", RsaEncryptor.encryptRsa(sb.toString()));
    }

}
