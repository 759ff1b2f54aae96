package com.beltabex.sdk.request.callback;

/**
 * 操作回调接口
 */
public interface StringCallback {
    /**
     * 成功时返回结果数据的字符串形式
     */
    void onSuccess(String data);

    /**
     * 出错或返回非200状态
     * 400 请求错误
     * 401 未经验证的请求
     * 403 请求被拒绝，连接不可用
     * 500 服务器内部错误
     *
     * @param message 错误提示信息
     * @param status  状态码
     */
    void onError(String message, int status);
}
