/*
 * Sends one HTTP request off the main thread, using headers that declare a JSON body, and returns
 * a TaskResult holding the status code and any object built by the IParser. The list set through
 * setParmer and the URL and method inside the TaskParam decide how the request is shaped.
 * openUrlHttpMessage then sends it. The anonymous handler records the status, unwraps gzip when
 * flagged, and stores the parsed object in the result this method returns.
 */
package com.lemon.house.manager.http;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lemon.house.manager.application.KyptApplication;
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

public class RequestTask extends BaseTask {

	private TaskParam taskParam;
	public Context mContext;
	public IParser parser;
	public TalkBabyHttpRequest httpRequset = new TalkBabyHttpRequest();
	public static final String TAG = "RequestTask";
	private String type;
	private String url;

	public static final String PARAM_URL = "param_url";
	public static final String PARAM_HTTP_METHOD = "param_http_method";
	private List<NameValuePair> parmer;

	public RequestTask(Context context, IParser parser) {
		this.mContext = context;
		this.parser = parser;
	}

	private Bundle addReqHeaderParams() {
		Bundle headers = new Bundle();
		headers.putString("Charset", "UTF-8");
		headers.putString("Accept", "*/*");
		headers.putString("Accept-Encoding", "gzip,deflate");
		// Unlike the form variant, these headers also declare application/json as the request
		// Content-Type.
		headers.putString("Content-Type", "application/json");
		return headers;
	}

	@Override
	protected TaskResult doInBackground(TaskParam... params) {

		// Status -1 marks "no response handled", which is what callers get for a missing TaskParam
		// or an early failure.
		final TaskResult result = new TaskResult(-1, this, null);

		// An argument given to execute takes precedence over a TaskParam stored through
		// setTaskParam.
		if (null != params && params.length > 0)
			taskParam = params[0];

		if (null == taskParam)
			return result;

		url = taskParam.getStr(PARAM_URL);

		final String method;
		Bundle bundle = null;
		// The method match is case-sensitive. An unknown or missing value falls through to a GET
		// that does not append the parameters, while "GET" does append them.
		if ("GET".equals(taskParam.getStr(PARAM_HTTP_METHOD))) {
			method = "GET";

			url = HttpUtils.getUrlAppendParams(url, parmer);
		} else if ("POST".equals(taskParam.getStr(PARAM_HTTP_METHOD))) {
			method = "POST";
			bundle = HttpUtils.list2Bundle(parmer);
			// When KyptApplication.patchLoaded is set, the POST target is logged with its
			// parameters appended as a query string. This is for reading only; the request still
			// sends the Bundle.
			if (KyptApplication.patchLoaded){
				Log.v("request", HttpUtils.getUrlAppendParams(url, parmer));
			}
		} else {
			method = "GET";
		}

		try {

			httpRequset.openUrlHttpMessage(mContext, url, method, bundle,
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
							// Status codes other than 200 and 206 are left in the result without
							// parsing the body.
							if (statusCode == 200 || statusCode == 206) {
								HttpEntity entity = response.getEntity();

								Header gzip = response
										.getFirstHeader("Content-Encoding");

								InputStream is = null;
								// Decompression is chosen by a case-insensitive substring test on
								// Content-Encoding. Without this, a gzip body would reach the
								// parser as compressed bytes.
								if (null != gzip
										&& gzip.getValue().toLowerCase()
												.indexOf("gzip") > -1) {

									is = new GZIPInputStream(
											entity.getContent());

								} else {
									is = entity.getContent();

								}

								if (null != is && null != parser) {
									Object parsed = parser.parse(is);
									// A successfully parsed partial response (206) is reported as
									// 200.
									result.statusCode = 200;
									result.resultObj = parsed;
								}
							}
							return null;
						}
					},
					true);

		} catch (TalkBabyIOException e) {
			// Errors are logged and swallowed, so the caller always gets the result object back
			// with the last status written.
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
