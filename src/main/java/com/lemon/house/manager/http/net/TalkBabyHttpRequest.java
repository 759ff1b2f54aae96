/*
 * Forwards each call unchanged to the matching static method of HttpUtils and returns its result.
 * TalkBabyIOException and BackgroudForbiddenException thrown there pass straight through.
 */
package com.lemon.house.manager.http.net;

import android.content.Context;
import android.os.Bundle;

/**
 * Instance entry to the HTTP helpers of HttpUtils.
 */
public class TalkBabyHttpRequest {

	/**
	 * POST sends a JSON body (or a multipart body when params hold "file"); GET appends params.
	 */
	public Object openUrlHttpMessage(Context context, String url, String method, Bundle params,
			Bundle headers, int accountId, IHandleHttpMessage handler,
			boolean isSendMessageInBackgroud) throws TalkBabyIOException,
			BackgroudForbiddenException {
		return HttpUtils.openUrlHttpMessage(context, url, method, params, headers, accountId,
				handler, isSendMessageInBackgroud);
	}

	/**
	 * POST sends params as a UTF-8 form body. A form body reports no progress, so listener is
	 * not used.
	 */
	public Object openUrlHttpFormMessage(Context context, String url, String method,
			Bundle params, Bundle headers, int accountId, IHandleHttpMessage handler,
			boolean isSendMessageInBackgroud, UploadMultipartEntity.ProgressListener listener)
			throws TalkBabyIOException, BackgroudForbiddenException {
		// listener is accepted for its signature but dropped, since
		// HttpUtils.openUrlHttpFormMessage takes no listener.
		return HttpUtils.openUrlHttpFormMessage(context, url, method, params, headers,
				accountId, handler, isSendMessageInBackgroud);
	}
}
