/*
 * Shows a paged walkthrough of the three guide images with a row of indicator dots. The dots
 * follow swipes and also jump to a page when tapped. The skip button appears only on the last
 * page, and only when the launching intent set "isshow". Tapping it stores the app's version name
 * under "first" in the guide preferences, then opens UserLoginActivity with "from" set and closes
 * this screen.
 */
package com.lemon.house.manager.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.ViewPagerAdapter;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示引导页<br/>
 *
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	/**
	 * One entry per guide image, taken from the existing children of the indicator layout. A
	 * disabled dot marks the current page.
	 */
	private ImageView[] indicators;
	private List<View> pageViews;
	private static final int[] GUIDE_IMAGES = { R.drawable.guide1, R.drawable.guide2,
			R.drawable.guide3 };

	/**
	 * Index of the page whose dot is disabled. selectIndicator keeps it in step with the pager.
	 */
	private int currentPage;

	private ImageView skipButton;

	private boolean showSkip = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		KyptApplication.getInstance().addActivity(this);
		pageViews = new ArrayList<View>();
		showSkip = getIntent().getBooleanExtra("isshow", false);
		ImageView imageView;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			imageView.setImageResource(GUIDE_IMAGES[i]);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			pageViews.add(imageView);
		}

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);

		initIndicators();

		skipButton = (ImageView) findViewById(R.id.ok);
		skipButton.setVisibility(View.GONE);
		skipButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences prefs = getSharedPreferences(
						AppConstants.GUIDE_ACTION, MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("first",
						AppUtils.getVersionName(GuideActivity.this));
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(GuideActivity.this.getApplicationContext(),
						UserLoginActivity.class);
				intent.putExtra("from", true);
				GuideActivity.this.startActivity(intent);
				GuideActivity.this.finish();
			}
		});

	}

	/**
	 * 初始化索引</br>
	 */
	private void initIndicators() {
		LinearLayout indicatorLayout = (LinearLayout) findViewById(R.id.ll);
		indicators = new ImageView[GUIDE_IMAGES.length];
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			// The indicator layout must already hold at least one ImageView child per guide image.
			// The index stored as each dot's tag is what onClick reads back.
			indicators[i] = (ImageView) indicatorLayout.getChildAt(i);
			indicators[i].setEnabled(true);
			indicators[i].setOnClickListener(this);
			indicators[i].setTag(i);
		}
		currentPage = 0;
		indicators[currentPage].setEnabled(false);
	}

	/**
	 * 设置页数</br>
	 * 
	 * @param position
	 */
	private void setPage(int position) {
		if (position >= 0 && position < GUIDE_IMAGES.length) {
			viewPager.setCurrentItem(position);
		}
	}

	/**
	 * 选择索引</br>
	 * 
	 * @param position
	 */
	private void selectIndicator(int position) {
		// Out-of-range positions and the page already selected are ignored. Example: moving from
		// page 0 to page 2 disables dot 2, enables dot 0 and sets currentPage to 2.
		if (position < 0 || position > GUIDE_IMAGES.length - 1
				|| currentPage == position) {
			return;
		}
		indicators[position].setEnabled(false);
		indicators[currentPage].setEnabled(true);
		currentPage = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		selectIndicator(position);
		// When showSkip is false, the button stays hidden on every page.
		if (showSkip) {
			if (position == GUIDE_IMAGES.length - 1) {
				skipButton.setVisibility(View.VISIBLE);
			} else {
				skipButton.setVisibility(View.GONE);
			}
		} else {
			skipButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// A dot tap moves the pager, which also reaches onPageSelected. Whichever selectIndicator
		// call runs second finds the position already current and returns early.
		int position = (Integer) v.getTag();
		setPage(position);
		selectIndicator(position);
	}

}
