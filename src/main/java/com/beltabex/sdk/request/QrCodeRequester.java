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
    private String token;
    private QrCodeCallback callback;

    public QrCodeRequester(String appId, String appSecret) {
        this(appId, appSecret, null);
    }

    public QrCodeRequester(String appId, String appSecret, QrCodeCallback callback) {
        this(appId, appSecret, null, callback);
    }

    public QrCodeRequester(String appId, String appSecret, String token, QrCodeCallback callback) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.token = token;
        this.callback = callback;
    }

    public QrCodeCallback getCallback() {
        return callback;
    }

    public void setCallback(QrCodeCallback callback) {
        Preconditions.checkNotNull(callback);
        this.callback = callback;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 使用当前回调查询二维码
     */
    public void requestQrCode(String qrcodeToken, String referId) {
        requestQrCodeWithCallback(qrcodeToken, referId, callback);
    }

    /**
     * 查询二维码
     *
     * @param callback 操作回调接口，不能为空
     */
    public void requestQrCodeWithCallback(String qrcodeToken, String referId, QrCodeCallback callback) {
        setCallback(callback);

        DomainClient.getInstance()
                .getQrCodeById(appId, appSecret, qrcodeToken, referId)
                .enqueue(new RequestCallback() {
                          @Override
                          public void onError(String message, int status) {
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
     * 使用当前 token 和回调创建二维码
     */
    public void createQrCode(String account, String zoneCode, String blockCode,
                             String roomCode, String description, String referId) {
        createQrCodeWithCallback(account, token, zoneCode, blockCode, roomCode,
                description, referId, callback);
    }

    /**
     * 创建二维码
     *
     * @param account   不能为空
     * @param token     不能为空
     * @param zoneCode  小区编号
     * @param blockCode 大楼编号
     * @param roomCode  房间编号，不能为空
     * @param callback  操作回调接口，不能为空
     */
    public void createQrCodeWithCallback(String account, String token, String zoneCode,
                                         String blockCode, String roomCode, String description,
                                         String referId, QrCodeCallback callback) {
        setCallback(callback);

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token) || TextUtils.isEmpty(roomCode)) {
            getCallback().onError("参数错误", 400);
            return;
        }

        // zoneCode 与 blockCode 都为空时不传这两个参数
        (TextUtils.isEmpty(zoneCode) && TextUtils.isEmpty(blockCode)
                ? DomainClient.getInstance()
                        .getQrCodeByRoom(appId, appSecret, account, token, roomCode, description, referId)
                : DomainClient.getInstance()
                        .getQrCodeByRoomBuild(appId, appSecret, account, token, zoneCode, blockCode,
                                roomCode, description, referId))
                .enqueue(new RequestCallback() {
                      @Override
                      public void onError(String message, int status) {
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
