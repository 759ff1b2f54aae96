/*
 * The private constructor keeps this holder from being created; the nested interface adds no
 * methods.
 */
package com.lemon.house.manager.widget;

/**
 * Holds the refresh listener under its short name; PullToRefreshBase.setOnRefreshListener
 * takes it.
 */
public final class PullToRefresh {

	private PullToRefresh() {
	}

	public interface OnRefreshListener extends PullToRefreshBase.OnRefreshListener {
	}
}
