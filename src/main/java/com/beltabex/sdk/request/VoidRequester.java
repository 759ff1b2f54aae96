/*
 * Sends a room-based cancel request through DomainClient.cancelQrCodeByRoom or cancelQrCodeByBuild
 * and reports only success or an error to a VoidCallback. Configuration and flow match the string
 * requester. Credentials are fixed at construction, communityNo and the callback are held in
 * fields, and every send ends in sendVoidRequestWithCallback, which validates the arguments,
 * stores the callback, enqueues the call and checks the status in the JSON Result.
 */
package com.beltabex.sdk.request;

import android.text.TextUtils;

import com.beltabex.sdk.domain.DomainClient;
import com.beltabex.sdk.domain.pojo.Result;
import com.beltabex.sdk.request.callback.VoidCallback;
import com.beltabex.sdk.util.JsonMapperHolder;
import com.beltabex.sdk.util.Preconditions;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Response;

/**
 * 无返回数据的请求，结果通过 VoidCallback 返回
 */
public final class VoidRequester {
    // 从不赋值，始终为 null
    private String defaultBuildNo;
    /**
     * Never assigned; together with defaultBuildNo it makes requestVoid send null for both values.
     */
    private String defaultFloorNo;
    private String appId;
    private String appSecret;
    private String communityNo;
    private VoidCallback callback;

    public VoidRequester(String appId, String appSecret) {
        this(appId, appSecret, null);
    }

    public VoidRequester(String appId, String appSecret, VoidCallback callback) {
        this(appId, appSecret, null, callback);
    }

    public VoidRequester(String appId, String appSecret, String communityNo, VoidCallback callback) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.communityNo = communityNo;
        this.callback = callback;
    }

    public VoidCallback getCallback() {
        return callback;
    }

    public void setCallback(VoidCallback callback) {
        Preconditions.checkNotNull(callback);
        this.callback = callback;
    }

    public void setToken(String communityNo) {
        this.communityNo = communityNo;
    }

    /**
     * 不带 buildNo 与 floorNo 发送请求
     *
     * @param roomCode 房间编号
     */
    public void requestVoid(String account, String roomCode, String startTime, String endTime) {
        // Null building and floor numbers count as empty, so this path always uses
        // cancelQrCodeByRoom.
        sendVoidRequest(account, defaultBuildNo, defaultFloorNo, roomCode, startTime, endTime);
    }

    /**
     * 使用当前 communityNo 和回调发送请求
     *
     * @param buildNo  没有请传空字符串
     * @param floorNo  没有请传空字符串
     * @param roomCode 房间编号
     */
    public void sendVoidRequest(String account, String buildNo, String floorNo,
                                String roomCode, String startTime, String endTime) {
        // Uses the stored communityNo and callback; if no callback was ever set, setCallback
        // throws NullPointerException.
        sendVoidRequestWithCallback(account, communityNo, buildNo, floorNo, roomCode, startTime, endTime, callback);
    }

    /**
     * 发送请求
     *
     * @param account  不能为空
     * @param communityNo 不能为空
     * @param buildNo  没有请传空字符串
     * @param floorNo  没有请传空字符串
     * @param roomCode 房间编号，不能为空
     * @param callback 操作回调接口，不能为空
     */
    public void sendVoidRequestWithCallback(String account, String communityNo, String buildNo, String floorNo,
                              String roomCode, String startTime, String endTime, VoidCallback callback) {
        // Stores the callback before validation, so rejected calls still replace it.
        setCallback(callback);

        // A null or empty account, communityNo or roomCode ends the call here with onError("参数错误",
        // 400) and no request.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(communityNo) || TextUtils.isEmpty(roomCode)) {
            getCallback().onError("参数错误", 400);
            return;
        }

        // buildNo 与 floorNo 都为空时不传这两个参数
        (TextUtils.isEmpty(buildNo) && TextUtils.isEmpty(floorNo)
                ? DomainClient.getInstance()
                        .cancelQrCodeByRoom(appId, appSecret, account, communityNo, roomCode, startTime, endTime)
                : DomainClient.getInstance()
                        .cancelQrCodeByBuild(appId, appSecret, account, communityNo, buildNo, floorNo, roomCode,
                                startTime, endTime))
                .enqueue(new RequestCallback() {
                      @Override
                      public void onError(String message, int status) {
                          // Forwards mapped transport failures and the errors raised below to the
                          // captured callback.
                          callback.onError(message, status);
                      }

                      @Override
                      public void onSuccess(Response<ResponseBody> response) {
                          String body;

                          try {
                              body = response.body().string();
                          } catch (IOException e) {
                              // An unreadable body stream is reported as 403.
                              onError("网络错误", 403);
                              return;
                          }

                          Result<String> result;

                          try {
                              // The body is parsed only to read status and info; malformed JSON is
                              // reported as 500.
                              result = JsonMapperHolder
                                      .getMapper().readValue(body, Result.class);
                          } catch (IOException e) {
                              onError("服务器内部错误", 500);
                              return;
                          }

                          if (result.getStatus() != 200) {
                              onError(result.getInfo(), result.getStatus());
                          } else {
                              // The data field is ignored; only a parsed status of exactly 200
                              // counts as success.
                              callback.onSuccess();
                          }
                      }
                  }
        );
    }
}
