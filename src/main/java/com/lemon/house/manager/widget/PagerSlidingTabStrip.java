/*
 * Keeps a horizontally scrolling LinearLayout of text tabs in step with a ViewPager.
 * setViewPager() registers an inner PageListener and builds one tab per adapter page. From then
 * on, scroll events update currentPosition and currentPositionOffset, which onDraw() uses to slide
 * the indicator between tabs, and page selection restyles the tabs. Every page event is then
 * passed on to the optional delegate listener after the strip's own handling.
 */
package com.lemon.house.manager.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, one per page, titled with the adapter's page titles. The
 * selected tab has coloured text and an indicator line under it; a thin underline runs along the
 * bottom. Tapping a tab turns the pager to that page, and the pager's page events are handed on
 * to the listener set with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int TEXT_COLOR = 0xFF666666;
	private static final int SELECTED_TEXT_COLOR = 0xFFFF7848;
	private static final int INDICATOR_COLOR = 0xFFFF7848;
	private static final int UNDERLINE_COLOR = 0x1A000000;

	/**
	 * Created once and added to the pager by setViewPager().
	 */
	private final PageListener pageListener = new PageListener();
	private ViewPager.OnPageChangeListener delegatePageListener;
	private LinearLayout tabsContainer;
	private ViewPager pager;
	private int tabCount;
	/**
	 * Index of the tab the indicator starts from; during a swipe it is the left page of the pair
	 * being scrolled, not always the selected one.
	 */
	private int currentPosition;
	/**
	 * Fraction from 0 to 1 of the way from currentPosition's tab toward the next one; onDraw()
	 * blends the indicator edges with it.
	 */
	private float currentPositionOffset;
	/**
	 * When true, each tab gets equal weight and the row fills the width; otherwise tabs wrap their
	 * titles.
	 */
	private boolean shouldExpand;
	/**
	 * Alpha 0x1A is non-zero, so dividers are drawn by default; a colour with alpha 0 turns them
	 * off.
	 */
	private int dividerColor = 0x1A000000;
	private int underlineHeight;
	private int indicatorHeight;
	private int dividerPadding;
	private int dividerWidth;
	private int tabPadding;
	private int tabTextSize;
	private int tabBackgroundResId;
	private Paint rectPaint;
	private Paint dividerPaint;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport lets the tab row stretch to the strip's width when there are few tabs.
		// setWillNotDraw(false) is needed because a ViewGroup otherwise skips onDraw.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Sizes are given in dp and converted once here: at density 2 the indicator is 6 px and
		// the divider 2 px, and dividerWidth never drops below 1 px.
		float density = getResources().getDisplayMetrics().density;
		underlineHeight = (int) (2 * density);
		indicatorHeight = (int) (3 * density);
		dividerPadding = (int) (12 * density);
		dividerWidth = Math.max(1, (int) density);
		tabPadding = (int) (16 * density);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics());
		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(dividerWidth);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		// The pager must already have its adapter, because building the tabs reads it; the current
		// item is copied first so the first styling marks the right tab.
		currentPosition = pager.getCurrentItem();
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged() {
		// The tabs are rebuilt from scratch, so repeated calls never duplicate them.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// A null page title becomes an empty tab rather than failing.
			addTextTab(i, title == null ? "" : title.toString());
		}
		updateTabStyles();
	}

	private void addTextTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tab only moves the pager; restyling happens when the pager reports
				// onPageSelected.
				pager.setCurrentItem(position);
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tabsContainer.addView(tab, position);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setBackgroundResource(tabBackgroundResId);
			// The size is in pixels because tabTextSize was already converted from 14 sp.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tab.setTextColor(i == currentPosition ? SELECTED_TEXT_COLOR : TEXT_COLOR);
			tab.setSelected(i == currentPosition);
			tab.setLayoutParams(shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
	}

	/** Selects the page and its tab. */
	public void setCurrentTab(int position) {
		currentPosition = position;
		currentPositionOffset = 0f;
		if (pager != null) {
			pager.setCurrentItem(position);
		}
		// Styles are updated here as well, for the case where no pager is attached or the pager
		// reports no change.
		updateTabStyles();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
		requestLayout();
	}

	public void setDividerColor(int color) {
		dividerColor = color;
		invalidate();
	}

	public void setUnderlineHeight(int heightPx) {
		underlineHeight = heightPx;
		invalidate();
	}

	public void setIndicatorHeight(int heightPx) {
		indicatorHeight = heightPx;
		invalidate();
	}

	public void setTextSize(int textSizePx) {
		tabTextSize = textSizePx;
		updateTabStyles();
	}

	/** 0 leaves the tabs without a background. */
	public void setTabBackground(int resId) {
		tabBackgroundResId = resId;
		updateTabStyles();
	}

	private void scrollToChild(int position, int offset) {
		// There is nothing to scroll to before tabs exist or for a position past the last tab.
		if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		// Puts the tab's left edge, plus the swipe offset in pixels, at the strip's left;
		// HorizontalScrollView clamps the value at either end.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		int height = getHeight();
		// getChildAt returns null for an index out of range, so a stale position just skips the
		// indicator.
		View currentTab = tabsContainer.getChildAt(currentPosition);
		if (currentTab != null) {
			float lineLeft = currentTab.getLeft();
			float lineRight = currentTab.getRight();
			if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
				View nextTab = tabsContainer.getChildAt(currentPosition + 1);
				// Linear blend from the current tab's edges to the next tab's: with offset 0.25,
				// current tab 0..100 and next tab 100..250, the line spans 25..137.5.
				lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
				lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
			}
			rectPaint.setColor(INDICATOR_COLOR);
			canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
		}
		rectPaint.setColor(UNDERLINE_COLOR);
		// The underline spans the whole tab row, not just the visible part, so it scrolls with the
		// tabs.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
		if (Color.alpha(dividerColor) != 0) {
			dividerPaint.setColor(dividerColor);
			// Dividers sit on the right edge of every tab but the last, inset by dividerPadding at
			// top and bottom.
			for (int i = 0; i < tabCount - 1; i++) {
				View tab = tabsContainer.getChildAt(i);
				canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
			}
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Scroll events, not selection, move the indicator, so it follows the finger between
			// pages.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			if (position < tabsContainer.getChildCount()) {
				// The pixel offset is that fraction of the current tab's width, so the strip
				// scrolls in step with the page: halfway past a 200 px tab scrolls 100 px further.
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When motion stops, the strip snaps so the selected tab's left edge is at the
				// start.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			currentPositionOffset = 0f;
			// Only selection changes the text colours; scrolling alone leaves the old tab
			// highlighted until then.
			updateTabStyles();
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}
}
