/*
 * Sends one form-style HTTP request in the background and returns a TaskResult with the status
 * code and, on success, the object produced by the IParser. The caller supplies the parameter list
 * through setParmer and a TaskParam carrying the URL and method. doInBackground shapes the request
 * from these and sends it through openUrlHttpFormMessage with fixed headers. An anonymous response
 * handler then writes into the shared result object.
 */
package com.lemon.house.manager.http;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lemon.house.manager.http.net.HttpUtils;
import com.lemon.house.manager.http.net.IHandleHttpMessage;
import com.lemon.house.manager.http.net.TalkBabyHttpRequest;
import com.lemon.house.manager.http.net.TalkBabyIOException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

public class RequestFormTask extends BaseTask {
	private TaskParam taskParam;
	public Context mContext;
	public IParser parser;
	public TalkBabyHttpRequest httpRequset = new TalkBabyHttpRequest();
	public static final String TAG = "RequestFormTask";
	private String type;
	private String url;

	public static final String PARAM_URL = "param_url";
	public static final String PARAM_HTTP_METHOD = "param_http_method";
	private List<NameValuePair> parmer;

	public RequestFormTask(Context context, IParser parser) {
		this.mContext = context;
		this.parser = parser;
	}

	/**
	 * Headers for every request. gzip is advertised here, which is why the response handler checks
	 * Content-Encoding before reading the body.
	 */
	private Bundle addReqHeaderParams() {
		Bundle headers = new Bundle();
		headers.putString("Charset", "UTF-8");
		headers.putString("Accept", "*/*");
		headers.putString("Accept-Encoding", "gzip,deflate");
		return headers;
	}

	@Override
	protected TaskResult doInBackground(TaskParam... params) {

		// The result starts at status -1 with no object, so a missing TaskParam or a failure
		// before any response arrives is reported as -1.
		final TaskResult result = new TaskResult(-1, this, null);

		// A TaskParam passed to execute replaces one stored earlier with setTaskParam. With no
		// arguments, the stored one is used.
		if (null != params && params.length > 0)
			taskParam = params[0];

		if (null == taskParam)
			return result;

		url = taskParam.getStr(PARAM_URL);

		final String method;
		Bundle bundle = null;
		// The match is exact and case-sensitive. "GET" appends the parameters to the URL and
		// "POST" moves them into a Bundle. Anything else, such as "get" or a missing value, sends
		// a GET with the parameters left off the URL.
		if ("GET".equals(taskParam.getStr(PARAM_HTTP_METHOD))) {
			method = "GET";
			url = HttpUtils.getUrlAppendParams(url, parmer);
		} else if ("POST".equals(taskParam.getStr(PARAM_HTTP_METHOD))) {
			method = "POST";
			bundle = HttpUtils.list2Bundle(parmer);
		} else {
			method = "GET";
		}
		Log.e("json",parmer.toString());
		try {
			httpRequset.openUrlHttpFormMessage(mContext, url, method, bundle,
					addReqHeaderParams(), 902, new IHandleHttpMessage() {

						@Override
						public void onRecvHttpRequst(HttpRequest arg0) {
						}

						@Override
						public Object onRecvHttpResponse(HttpResponse response)
								throws IOException {

							int statusCode = response.getStatusLine()
									.getStatusCode();
							result.statusCode = statusCode;
							// Only 200 and 206 are read and parsed. Any other code stays in
							// result.statusCode with resultObj left null.
							if (statusCode == 200 || statusCode == 206) {
								HttpEntity entity = response.getEntity();

								Header gzip = response
										.getFirstHeader("Content-Encoding");
								if (gzip != null)
									Log.i(TAG, gzip.getName() + "="
											+ gzip.getValue());

								InputStream is = null;
								// The check is a case-insensitive substring test, so values like
								// "GZIP" or "x-gzip" also go through GZIPInputStream.
								if (gzip != null
										&& gzip.getValue().toLowerCase()
												.indexOf("gzip") > -1) {

									is = new GZIPInputStream(
											entity.getContent());
									Log.i(TAG, "Response GZIPInputStream");
								} else {
									is = entity.getContent();
									Log.i(TAG, "Response InputStream");
								}

								if (null != is && null != parser) {
									Object parsed = parser.parse(is);
									// A parsed 206 is reported as 200, so callers can treat 200 as
									// meaning resultObj was produced by the parser.
									result.statusCode = 200;
									result.resultObj = parsed;
								}
							}
							return null;
						}
					},
					true, null);
		} catch (TalkBabyIOException e) {
			// Exceptions are only logged. The result is returned with whatever status the handler
			// had set, or -1 if it never ran.
			Log.d(TAG, e.toString());
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		return result;
	}

	public List<NameValuePair> getParmer() {
		return parmer;
	}

	public TaskParam getTaskParam() {
		return taskParam;
	}

	public String getType() {
		return type;
	}

	public List<NameValuePair> getmParams() {
		return parmer;
	}

	public void setParmer(List<NameValuePair> parmer) {
		this.parmer = parmer;
	}

	public void setProgressDialog(CustomProgressDialog mProgressDialog) {
		this.mProgressDialog = mProgressDialog;
	}

	public void setTaskParam(TaskParam taskParam) {
		this.taskParam = taskParam;
	}

	public void setType(String type) {
		this.type = type;
	}

}
