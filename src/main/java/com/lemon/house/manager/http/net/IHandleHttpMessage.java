/*
 * Callback pair for one HTTP exchange: one method sees the outgoing request, the other turns the
 * response into the caller's result object.
 */
package com.lemon.house.manager.http.net;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * Receives the request before it is sent and reads the response.
 */
public interface IHandleHttpMessage {

	public void onRecvHttpRequst(HttpRequest request);

	public Object onRecvHttpResponse(HttpResponse response) throws IOException;
}
