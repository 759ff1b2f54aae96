/*
 * Order management screen with five tabs, each an OrderListFragment whose Bundle "key" selects its
 * list (0, 7, 2, 10 or 100). The tab to open comes from the "postion" extra. The adapter builds
 * each fragment once and keeps it in an activity field. That lets onPageSelected trigger a
 * one-time delayed refresh when a tab is first visited, and lets OrderResultReceiver patch single
 * orders in several lists after a refund or room-change broadcast. The receiver is registered on
 * the first onStart and unregistered in onDestroy.
 */
package com.lemon.house.manager.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.widget.PagerSlidingTabStrip;

public class OrderFragmentActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private DisplayMetrics displayMetrics;

	private PagerSlidingTabStrip tabStrip;
	private OrderListFragment allOrdersFragment;
	private OrderListFragment checkInFragment;
	private OrderListFragment pendingFragment;
	private OrderListFragment refundFragment;
	private OrderListFragment completedFragment;

	private ImageView searchButton;
	private ImageView helpButton;

	/**
	 * Sizes are converted from dp and sp using the screen density. At density 2, the underline is
	 * 2 px and the indicator 6 px.
	 */
	private void setupTabs() {
		tabStrip.setShouldExpand(true);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, displayMetrics));
		tabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 15, displayMetrics));
		tabStrip.setTabBackground(0);
		tabStrip.setBackgroundResource(R.color.white);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Static, so it is shared by every instance. It counts page selections and is reset to 0 on
	 * back and in onDestroy.
	 */
	public static int selectCount = 0;

	@Override
	public void onPageSelected(int position) {
		if (position == 0 && page0Loaded == 0) {
			page0Loaded++;
			allOrdersFragment.refreshOrdersDelayed();
		}
		if (position == 1 && page1Loaded == 0) {
			page1Loaded++;
			checkInFragment.refreshOrdersDelayed();
		}
		if (position == 2 && page2Loaded == 0) {
			page2Loaded++;
			pendingFragment.refreshOrdersDelayed();
		}
		if (position == 3 && page3Loaded == 0) {
			page3Loaded++;
			refundFragment.refreshOrdersDelayed();
		}
		if (position == 4 && page4Loaded == 0) {
			page4Loaded++;
			completedFragment.refreshOrdersDelayed();
		}
		selectCount++;

		if (startPosition == 0)
			page0Loaded++;
		if (startPosition == 1)
			page1Loaded++;
		if (startPosition == 2)
			page2Loaded++;
		if (startPosition == 3)
			page3Loaded++;
		if (startPosition == 4)
			page4Loaded++;

	}

	/**
	 * Fragments are created lazily and cached in the activity's fields, so getItem keeps returning
	 * the same instance for a position. With the offscreen limit of 5 set in initViews, all five
	 * pages stay alive.
	 */
	public class OrderPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Title order must match the positions in getItem(int). Its length, 5, is the page count.
		 */
		private final String[] titles = { "全部订单", "入住中", "待入住", "已退单",
				"已完成" };

		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object){
			// POSITION_NONE: pages are recreated whenever the data changes
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			switch (position) {
			case 0:
				if (allOrdersFragment == null) {
					allOrdersFragment = new OrderListFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("key", 0);
					allOrdersFragment.setArguments(bundle);
				}
				f = allOrdersFragment;
				break;
			case 1:
				if (checkInFragment == null) {
					checkInFragment = new OrderListFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("key", 7);
					checkInFragment.setArguments(bundle);
				}
				f = checkInFragment;
				break;
			case 2:
				if (pendingFragment == null) {
					pendingFragment = new OrderListFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("key", 2);
					pendingFragment.setArguments(bundle);
				}
				f = pendingFragment;
				break;
			case 3:
				if (refundFragment == null) {
					refundFragment = new OrderListFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("key", 10);
					refundFragment.setArguments(bundle);
				}
				f = refundFragment;
				break;
			case 4:
				if (completedFragment == null) {
					completedFragment = new OrderListFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("key", 100);
					completedFragment.setArguments(bundle);
				}
				f = completedFragment;
				break;
			}

			return f;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

	}

	/**
	 * A count of 0 means that tab has not had its delayed refresh in onPageSelected yet.
	 */
	private int page0Loaded;
	private int page1Loaded;
	private int page2Loaded;
	private int page3Loaded;
	private int page4Loaded;

	/**
	 * Values compared with the "resultCode" extra in OrderResultReceiver, which acts only on
	 * resultCodeRefund and resultCodeRoomChange.
	 */
	public static int resultCodeCheckIn = 1111;
	public static int resultCodeRoomChange = 2222;

	public static int resultCodeRefund = 3333;

	public static String resultAction = "com.lemon.house.view.OrderFragmentActivity";
	private OrderResultReceiver resultReceiver;

	/**
	 * Reacts only to the "resultCode" extra of broadcasts with action resultAction. A refund marks
	 * the order with status 10 in the all-orders and pending lists.
	 */
	class OrderResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 当退单之后回调的广播接收
			if (intent.getIntExtra("resultCode", 0) == resultCodeRefund) {
				// Missing int extras fall back to 0. The all-orders fragment is used directly, and
				// the pending fragment only if it has been created.
				int orderId = intent.getIntExtra("orderId", 0);
				String tui = intent.getStringExtra("tui");
				allOrdersFragment.refreshOrderItem(orderId, 10, tui);
				if (pendingFragment != null) {
					pendingFragment.refreshOrderItem(orderId, 10, tui);
				}

			}

			// 当修改订单的房间信息时回调的广播接收
			if (intent.getIntExtra("resultCode", 0) == resultCodeRoomChange) {
				// The extras map across names as they stand: "title" goes to roomNameNo, "roomId"
				// to roomTypeId and "roomNameNo" to roomTypeIds. The same values are applied to
				// every list that exists.
				int orderId = intent.getIntExtra("orderId", 0);
				String roomNameNo = intent.getStringExtra("title");
				int roomTypeId = intent.getIntExtra("roomId", 0);
				String roomTypeIds = intent.getStringExtra("roomNameNo");
				allOrdersFragment.refreshOrderItemDetail(orderId, roomTypeId,
						roomNameNo, roomTypeIds);
				if (checkInFragment != null) {
					checkInFragment.refreshOrderItemDetail(orderId, roomTypeId,
							roomNameNo, roomTypeIds);
				}
				if(pendingFragment!=null){
					pendingFragment.refreshOrderItemDetail(orderId, roomTypeId,
							roomNameNo, roomTypeIds);
				}
			}
		}

	}

	/**
	 * displayMetrics must be set before setupTabs uses it, and the adapter must be set before the
	 * pager is handed to the tab strip. After that, the strip opens at startPosition.
	 */
	public void initViews() {
		helpButton = (ImageView) findViewById(R.id.bangzhu);
		displayMetrics = getResources().getDisplayMetrics();
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
		pager.setOffscreenPageLimit(5);
		tabStrip.setViewPager(pager);
		setupTabs();
		tabStrip.setCurrentTab(startPosition);
		searchButton = (ImageView) this.findViewById(R.id.yuebao);
		searchButton.setImageBitmap(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.search_ico));
		searchButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The tab strip forwards page changes to onPageSelected here.
	 */
	public void bindListeners() {
		tabStrip.setOnPageChangeListener(this);
		searchButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
	}

	public void initExtras() {

	}

	/**
	 * Filled from the "postion" extra in onCreate before initViews uses it. The default is 0, the
	 * all-orders tab.
	 */
	private int startPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_f);
		KyptApplication.getInstance().addActivity(this);
		setTitleBar("订单管理");
		startPosition = getIntent()
				.getIntExtra("postion", 0);
		initViews();
		bindListeners();
		initExtras();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.yuebao:
			Intent i = new Intent(this, SearchOrderActivity.class);
			startActivity(i);
			break;
		case R.id.back_lay:
			selectCount = 0;
			finish();
			break;
		case R.id.bangzhu:
			i = new Intent(this, HelpActivity.class);
			i.putExtra("type", 1);
			startActivity(i);
			break;
		}

	}

	/**
	 * Resets the shared selectCount and drops the receiver registered in onStart.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		selectCount = 0;
		unregisterReceiver(resultReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		selectCount = 0;
		finish();
	}

	/**
	 * Registered here on the first start only, so it also hears the screens opened from here while
	 * this one is stopped, and unregistered in onDestroy.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (resultReceiver != null)
			return;
		try {
			resultReceiver = new OrderResultReceiver();
			registerReceiver(resultReceiver, new IntentFilter(resultAction));
		} catch (Exception e) {
		}
	}

}
