/*
 * Sends a room-based request and passes its result data to a StringCallback as a string. It calls
 * DomainClient.createQrCode or createQrCodeByBuild, depending on whether a building or floor
 * number is given. As in the other requesters, appId and appSecret are fixed at construction and
 * communityNo and the callback are stored fields. Every send ends in sendRequestWithCallback,
 * which validates the arguments, stores the callback, enqueues the call and parses the JSON
 * Result.
 */
package com.beltabex.sdk.request;

import android.text.TextUtils;

import com.beltabex.sdk.domain.DomainClient;
import com.beltabex.sdk.domain.pojo.Result;
import com.beltabex.sdk.request.callback.StringCallback;
import com.beltabex.sdk.util.JsonMapperHolder;
import com.beltabex.sdk.util.Preconditions;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Response;

/**
 * 返回字符串结果的请求，结果通过 StringCallback 返回
 */
public final class StringRequester {
    // 从不赋值，始终为 null
    private String defaultBuildNo;
    /**
     * Never assigned, so requestString always passes null for the floor number as well.
     */
    private String defaultFloorNo;
    private String appId;
    private String appSecret;
    private String communityNo;
    private StringCallback callback;

    public StringRequester(String appId, String appSecret) {
        this(appId, appSecret, null);
    }

    public StringRequester(String appId, String appSecret, StringCallback callback) {
        this(appId, appSecret, null, callback);
    }

    public StringRequester(String appId, String appSecret, String communityNo, StringCallback callback) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.communityNo = communityNo;
        this.callback = callback;
    }

    public StringCallback getCallback() {
        return callback;
    }

    public void setCallback(StringCallback callback) {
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
    public void requestString(String account, String roomCode, String startTime, String endTime) {
        // Both defaults are null, which TextUtils.isEmpty counts as empty, so this path always
        // calls createQrCode without building or floor.
        sendRequest(account, defaultBuildNo, defaultFloorNo, roomCode, startTime, endTime);
    }

    /**
     * 使用当前 communityNo 和回调发送请求
     *
     * @param buildNo  没有请传空字符串
     * @param floorNo  没有请传空字符串
     * @param roomCode 房间编号
     */
    public void sendRequest(String account, String buildNo, String floorNo,
                            String roomCode, String startTime, String endTime) {
        // Reads communityNo from the field set by the constructor or setToken; if that value is
        // empty, the request is rejected below with status 400.
        sendRequestWithCallback(account, communityNo, buildNo, floorNo, roomCode, startTime, endTime, callback);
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
    public void sendRequestWithCallback(String account, String communityNo, String buildNo, String floorNo,
                                        String roomCode, String startTime, String endTime, StringCallback callback) {
        // Runs before validation, so the callback is stored even when the arguments are rejected.
        setCallback(callback);

        // The check reports 400 synchronously on the caller's thread, before any network call is
        // made.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(communityNo) || TextUtils.isEmpty(roomCode)) {
            getCallback().onError("参数错误", 400);
            return;
        }

        // buildNo 与 floorNo 都为空时不传这两个参数
        (TextUtils.isEmpty(buildNo) && TextUtils.isEmpty(floorNo)
                ? DomainClient.getInstance()
                        .createQrCode(appId, appSecret, account, communityNo, roomCode, startTime, endTime)
                : DomainClient.getInstance()
                        .createQrCodeByBuild(appId, appSecret, account, communityNo, buildNo, floorNo, roomCode,
                                startTime, endTime))
                .enqueue(new RequestCallback() {
                      @Override
                      public void onError(String message, int status) {
                          // Receives both RequestCallback's mapped failures and the errors raised
                          // below.
                          callback.onError(message, status);
                      }

                      @Override
                      public void onSuccess(Response<ResponseBody> response) {
                          String body;

                          try {
                              body = response.body().string();
                          } catch (IOException e) {
                              // Failing to read the body counts as a network error with status
                              // 403.
                              onError("网络错误", 403);
                              return;
                          }

                          Result<String> result;

                          try {
                              // Raw Result.class gives Jackson no type for data, so data becomes
                              // whatever JSON type arrived: a String, a number, a List or a Map.
                              result = JsonMapperHolder
                                      .getMapper().readValue(body, Result.class);
                          } catch (IOException e) {
                              onError("服务器内部错误", 500);
                              return;
                          }

                          if (result.getStatus() != 200) {
                              onError(result.getInfo(), result.getStatus());
                          } else {
                              // toString produces the delivered text. For example, data "abc"
                              // gives "abc" and 12 gives "12", while a JSON object gives the map's
                              // toString form rather than JSON.
                              callback.onSuccess(result.getData().toString());
                          }
                      }
                  }
        );
    }
}
