/*
 * Lets a subclass supply the scrollable child and say when it sits at its top or bottom edge. This
 * class adds a header and a footer TextView whose height follows the drag. onInterceptTouchEvent()
 * watches drags without taking them until one passes the touch slop in an enabled direction at a
 * ready edge. After that, onTouchEvent() grows the matching indicator and, on a release past
 * triggerDistance, records the direction in currentMode, enters the refreshing state and calls the
 * listener. While refreshing, all touches go to the child until onRefreshComplete() resets the
 * indicators.
 */
package com.lemon.house.manager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.house.manager.R;

/**
 * A vertical frame around a scrollable view, with an indicator row above it and one below it.
 * Pulling down at the top (mode bit 1) or up at the bottom (mode bit 2) past the trigger
 * distance sets the current mode to that direction, shows the indicator and calls onRefresh().
 * The indicator stays until onRefreshComplete(). Modes: 0 none, 1 pull down, 2 pull up, 3 both.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	public static final int MODE_BOTH = 0x3;

	/**
	 * The indicator grows at half the finger's travel: a 224 px drag gives 112 px, which is the
	 * trigger distance at density 2 (56 dp).
	 */
	private static final float FRICTION = 2.0f;

	private T refreshableView;
	private TextView headerView;
	private TextView footerView;
	/**
	 * Bit mask of allowed directions; 0 turns pulling off entirely.
	 */
	private int mode = MODE_PULL_DOWN_TO_REFRESH;
	/**
	 * Direction of the latest refresh, set on release and read by setRefreshing() to choose the
	 * indicator; callers can read it in onRefresh().
	 */
	private int currentMode = MODE_PULL_DOWN_TO_REFRESH;
	private boolean refreshing;
	/**
	 * 0 while no pull is under way, otherwise the direction the current drag locked into.
	 */
	private int pullDirection;
	private float initialY;
	private int touchSlop;
	private int triggerDistance;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerDistance = (int) (56 * getResources().getDisplayMetrics().density);
		headerView = createIndicator(context);
		footerView = createIndicator(context);
		// This runs from the constructor, so a subclass's createRefreshableView() runs before that
		// subclass's own field initialisers.
		refreshableView = createRefreshableView(context, attrs);
		// The indicators start at zero height, and the child takes all the remaining space through
		// its weight of 1.
		addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	private TextView createIndicator(Context context) {
		TextView indicator = new TextView(context);
		indicator.setGravity(Gravity.CENTER);
		indicator.setTextSize(14);
		indicator.setTextColor(getResources().getColor(R.color.text_light));
		indicator.setVisibility(View.GONE);
		return indicator;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getCurrentMode() {
		return currentMode;
	}

	public void setCurrentMode(int currentMode) {
		this.currentMode = currentMode;
	}

	/**
	 * Shows the refreshing indicator (at the bottom when the current mode is 2, else at the top)
	 * without calling onRefresh().
	 */
	public void setRefreshing(boolean doScroll) {
		refreshing = true;
		pullDirection = 0;
		// Header and footer are each set explicitly, so only one indicator is shown at a time.
		if (currentMode == MODE_PULL_UP_TO_REFRESH) {
			showIndicator(headerView, 0, null);
			showIndicator(footerView, triggerDistance, getResources().getString(R.string.widget_loading_more));
		} else {
			showIndicator(footerView, 0, null);
			showIndicator(headerView, triggerDistance, getResources().getString(R.string.widget_refreshing));
		}
	}

	/** Shows the refreshing indicator from code, without calling onRefresh(). */
	public void refresh() {
		setRefreshing(true);
	}

	/** Shows the refreshing indicator from code, without calling onRefresh(). */
	public void autoRefresh() {
		setRefreshing(true);
	}

	/** Shows the refreshing indicator from code, without calling onRefresh(). */
	public void showRefreshing() {
		setRefreshing(true);
	}

	/** Hides the indicators; safe to call when no refresh is running. */
	public void onRefreshComplete() {
		refreshing = false;
		pullDirection = 0;
		showIndicator(headerView, 0, null);
		showIndicator(footerView, 0, null);
	}

	private void showIndicator(TextView indicator, int height, String text) {
		if (text != null) {
			indicator.setText(text);
		}
		indicator.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		ViewGroup.LayoutParams params = indicator.getLayoutParams();
		// Layout params change only when the height does, so repeated moves at the same distance
		// do not request a layout.
		if (params.height != height) {
			params.height = height;
			indicator.setLayoutParams(params);
		}
	}

	/** Starts a pull when the finger has moved past the slop in an allowed direction. */
	private boolean startPullIfReady(float y) {
		float dy = y - initialY;
		// dy must pass the slop in one sign; a downward pull also needs mode bit 1 and the child
		// reporting that it is at its top.
		if (dy > touchSlop && (mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown()) {
			pullDirection = MODE_PULL_DOWN_TO_REFRESH;
		} else if (dy < -touchSlop && (mode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp()) {
			pullDirection = MODE_PULL_UP_TO_REFRESH;
		}
		return pullDirection != 0;
	}

	private int pullDistance(float y) {
		int distance = (int) ((y - initialY) / FRICTION);
		if (pullDirection == MODE_PULL_UP_TO_REFRESH) {
			distance = -distance;
		}
		// Dragging back past the start gives 0 rather than a negative height, which hides the
		// indicator.
		return Math.max(distance, 0);
	}

	private void updatePull(float y) {
		int distance = pullDistance(y);
		if (pullDirection == MODE_PULL_DOWN_TO_REFRESH) {
			// The label switches from pull text to release text once the distance reaches the
			// trigger.
			showIndicator(headerView, distance, getResources().getString(distance >= triggerDistance
					? R.string.widget_release : R.string.widget_pull_down));
		} else {
			showIndicator(footerView, distance, getResources().getString(distance >= triggerDistance
					? R.string.widget_release_more : R.string.widget_pull_up));
		}
	}

	private void endPull(float y) {
		if (pullDistance(y) >= triggerDistance) {
			// pullDirection is 1 or 2, so currentMode never becomes 3 here.
			currentMode = pullDirection;
			setRefreshing(true);
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh();
			}
		} else {
			// A short pull collapses the indicator without calling the listener.
			onRefreshComplete();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// During a refresh, touches pass to the child and no new pull can start.
		if (mode == 0 || refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down event is recorded but not intercepted, so the child still sees taps and
			// scrolls.
			initialY = event.getY();
			pullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullDirection == 0) {
				return startPullIfReady(event.getY());
			}
			// Once a pull has started, the gesture is taken so the rest of it goes to
			// onTouchEvent().
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == 0 || refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			pullDirection = 0;
			// Returning true on down keeps later move events coming when no child took the
			// gesture.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pullDirection != 0 || startPullIfReady(event.getY())) {
				updatePull(event.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (pullDirection != 0) {
				endPull(event.getY());
			}
			pullDirection = 0;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (pullDirection != 0) {
				// A cancelled pull is treated like a short release: the indicator collapses and
				// pullDirection resets.
				onRefreshComplete();
			}
			return true;
		}
		return false;
	}
}
