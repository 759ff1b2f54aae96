/*
 * Tells the pull-to-refresh frame when a pull on a plain ListView may begin. A downward pull is
 * allowed only when the first row is shown and its top has not moved above the top padding. An
 * upward pull is allowed only when the last adapter row is shown and its bottom sits within the
 * bottom padding. A hidden list, one without an adapter and an empty list allow both pulls.
 */
package com.lemon.house.manager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A pull-to-refresh frame around a plain ListView. The indicators sit outside the ListView, so
 * it has no header or footer rows and its positions are the adapter's.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		if (listView.getVisibility() != View.VISIBLE || adapter == null || adapter.isEmpty()) {
			return true;
		}
		// Any first visible position above 0 means rows are scrolled off the top, so the child
		// check below is never reached.
		if (listView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = listView.getChildAt(0);
		return first == null || first.getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		if (listView.getVisibility() != View.VISIBLE || adapter == null || adapter.isEmpty()) {
			return true;
		}
		int last = listView.getLastVisiblePosition();
		if (last < adapter.getCount() - 1) {
			return false;
		}
		// Children are indexed from the first visible position. With rows 7 to 12 on screen, the
		// last row is child 12 minus 7, which is 5.
		View lastChild = listView.getChildAt(last - listView.getFirstVisiblePosition());
		return lastChild == null
				|| lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}
}
