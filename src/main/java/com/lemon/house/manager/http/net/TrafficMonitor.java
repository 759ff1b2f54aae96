/*
 * A lazily created singleton whose record methods have empty bodies, so calls with an account id
 * and a request or response have no effect. getInstace ignores its Context; synchronized keeps two
 * threads from creating two instances.
 */
package com.lemon.house.manager.http.net;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Traffic statistics per account. Nothing reads the figures, so nothing is counted.
 */
public class TrafficMonitor {

	private static TrafficMonitor instance;

	private TrafficMonitor() {
	}

	public static synchronized TrafficMonitor getInstace(Context context) {
		if (instance == null) {
			instance = new TrafficMonitor();
		}
		return instance;
	}

	public void recordTxTraffic(int accountId, HttpUriRequest request) {
	}

	public void recordRxTraffic(int accountId, HttpResponse response) {
	}
}
