/*
 * Base for the requesters' response handlers. It maps each DomainCallback failure kind to a fixed
 * message and status (network 403, unauthorized 401, client error or other throwable 400, server
 * 500) and routes all of them into one abstract onError.
 */
package com.beltabex.sdk.request;

import com.beltabex.sdk.domain.DomainCallback;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Response;

/**
 * 把各类请求失败转换为错误信息和状态码
 */
public abstract class RequestCallback implements DomainCallback<ResponseBody> {
    @Override
    public void onNetworkError(IOException e) {
        onError("网络连接不可用", 403);
    }

    @Override
    public void onError(Throwable throwable) {
        onError("未知错误", 400);
    }

    @Override
    public void onUnauthorized(Response<?> response) {
        onError("请求验证出错", 401);
    }

    @Override
    public void onClientError(Response<?> response) {
        onError("请求错误", 400);
    }

    @Override
    public void onServerError(Response<?> response) {
        onError("服务器内部错误", 500);
    }

    /**
     * Subclasses forward this call to their user callback, and they also implement success
     * handling.
     */
    public abstract void onError(String message, int status);
}
