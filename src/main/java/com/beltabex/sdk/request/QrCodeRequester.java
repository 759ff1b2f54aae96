/*
 * Looks up or creates a QR code record on the server and delivers the parsed QRCode, or an error
 * message and status, to a QrCodeCallback. The shorter constructors chain down to the
 * four-argument one, so appId and appSecret are fixed per instance while communityNo and the
 * callback can be replaced later. Every public request method first stores its callback through
 * setCallback and then enqueues a DomainClient call. A RequestCallback subclass then turns
 * transport failures, unreadable bodies and non-200 result statuses into onError calls.
 */
package com.beltabex.sdk.request;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.beltabex.sdk.domain.DomainClient;
import com.beltabex.sdk.domain.pojo.QRCode;
import com.beltabex.sdk.domain.pojo.Result;
import com.beltabex.sdk.request.callback.QrCodeCallback;
import com.beltabex.sdk.util.JsonMapperHolder;
import com.beltabex.sdk.util.Preconditions;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Response;

/**
 * 二维码请求，结果通过 QrCodeCallback 返回
 */
public final class QrCodeRequester {
    private String appId;
    private String appSecret;
    private String communityNo;
    /**
     * Stays null after the two- and three-argument constructors unless one is passed, and
     * requestQrCode or createQrCode then fail in setCallback with a NullPointerException.
     */
    private QrCodeCallback callback;

    public QrCodeRequester(String appId, String appSecret) {
        this(appId, appSecret, null);
    }

    public QrCodeRequester(String appId, String appSecret, QrCodeCallback callback) {
        this(appId, appSecret, null, callback);
    }

    public QrCodeRequester(String appId, String appSecret, String communityNo, QrCodeCallback callback) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.communityNo = communityNo;
        this.callback = callback;
    }

    public QrCodeCallback getCallback() {
        return callback;
    }

    public void setCallback(QrCodeCallback callback) {
        // A null callback throws NullPointerException here, before any request is sent.
        Preconditions.checkNotNull(callback);
        this.callback = callback;
    }

    /**
     * Replaces the communityNo that createQrCode sends; requestQrCode takes communityNo as an
     * argument and never reads this field.
     */
    public void setToken(String communityNo) {
        this.communityNo = communityNo;
    }

    /**
     * 使用当前回调查询二维码
     */
    public void requestQrCode(String communityNo, String qrcodeString) {
        // Passes the stored callback, which setCallback then stores again unchanged.
        requestQrCodeWithCallback(communityNo, qrcodeString, callback);
    }

    /**
     * 查询二维码
     *
     * @param callback 操作回调接口，不能为空
     */
    public void requestQrCodeWithCallback(String communityNo, String qrcodeString, QrCodeCallback callback) {
        // Stores the callback for later requestQrCode and createQrCode calls. The anonymous
        // handler below captures the parameter, so a later setCallback does not redirect this
        // pending request.
        setCallback(callback);

        // The call runs asynchronously; this method returns at once and the outcome arrives later
        // through the RequestCallback below.
        DomainClient.getInstance()
                .getQrCodeById(appId, appSecret, communityNo, qrcodeString)
                .enqueue(new RequestCallback() {
                          @Override
                          public void onError(String message, int status) {
                              // Receives both RequestCallback's mapped transport failures and the
                              // body, parse and status errors raised below, and forwards them to
                              // the captured callback.
                              callback.onError(message, status);
                          }

                          @Override
                          public void onSuccess(Response<ResponseBody> response) {
                              String body;

                              try {
                                  // An IOException while reading the body stream is reported as
                                  // status 403 with the network-error message.
                                  body = response.body().string();
                              } catch (IOException e) {
                                  onError("网络错误", 403);
                                  return;
                              }

                              Result<QRCode> result;

                              try {
                                  // The TypeReference keeps the QRCode type argument, so Jackson
                                  // builds a QRCode for the data field instead of a generic map;
                                  // malformed JSON is reported as status 500.
                                  result = JsonMapperHolder
                                          .getMapper().readValue(body, new TypeReference<Result<QRCode>>() {
                                      });
                              } catch (IOException e) {
                                  onError("服务器内部错误", 500);
                                  return;
                              }

                              // The status inside the JSON, not the HTTP status, decides success.
                              // For example, a body with status 404 and info "x" ends in
                              // callback.onError("x", 404).
                              if (result.getStatus() != 200) {
                                  onError(result.getInfo(), result.getStatus());
                              } else {
                                  callback.onSuccess(result.getData());
                              }
                          }
                      }
                );
    }

    /**
     * 使用当前 communityNo 和回调创建二维码
     */
    public void createQrCode(String account, String buildNo, String floorNo,
                             String roomCode, String startTime, String endTime) {
        // Takes communityNo from the field set by the constructor or setToken, and uses the stored
        // callback.
        createQrCodeWithCallback(account, communityNo, buildNo, floorNo, roomCode,
                startTime, endTime, callback);
    }

    /**
     * 创建二维码
     *
     * @param account   不能为空
     * @param communityNo 不能为空
     * @param buildNo   大楼编号
     * @param floorNo   楼层编号
     * @param roomCode  房间编号，不能为空
     * @param callback  操作回调接口，不能为空
     */
    public void createQrCodeWithCallback(String account, String communityNo, String buildNo,
                                         String floorNo, String roomCode, String startTime,
                                         String endTime, QrCodeCallback callback) {
        // Runs before the argument check, so even a rejected call replaces the stored callback.
        setCallback(callback);

        // account, communityNo and roomCode must be non-empty. TextUtils.isEmpty treats null and
        // "" alike, and a failure is reported synchronously as status 400 with no network call.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(communityNo) || TextUtils.isEmpty(roomCode)) {
            getCallback().onError("参数错误", 400);
            return;
        }

        // buildNo 与 floorNo 都为空时不传这两个参数
        (TextUtils.isEmpty(buildNo) && TextUtils.isEmpty(floorNo)
                ? DomainClient.getInstance()
                        .getQrCodeByRoom(appId, appSecret, account, communityNo, roomCode, startTime, endTime)
                : DomainClient.getInstance()
                        .getQrCodeByRoomBuild(appId, appSecret, account, communityNo, buildNo, floorNo,
                                roomCode, startTime, endTime))
                .enqueue(new RequestCallback() {
                      @Override
                      public void onError(String message, int status) {
                          // Forwards every failure, mapped or raised below, to the captured
                          // callback.
                          callback.onError(message, status);
                      }

                      @Override
                      public void onSuccess(Response<ResponseBody> response) {
                          String body;

                          try {
                              body = response.body().string();
                          } catch (IOException e) {
                              onError("网络错误", 403);
                              return;
                          }

                          Result<QRCode> result;

                          try {
                              result = JsonMapperHolder
                                      .getMapper().readValue(body, new TypeReference<Result<QRCode>>() {
                                  });
                          } catch (IOException e) {
                              onError("服务器内部错误", 500);
                              return;
                          }

                          // Uses the same rule as the lookup: only a parsed status of exactly 200
                          // delivers the QRCode.
                          if (result.getStatus() != 200) {
                              onError(result.getInfo(), result.getStatus());
                          } else {
                              callback.onSuccess(result.getData());
                          }
                      }
                  }
        );
    }
}
