package com.lemon.house.manager.orders;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.view.OrderFragmentActivity;
import com.lemon.house.manager.widget.PullToRefreshListView;
import com.lemon.house.server.HotelServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
	@Test
	public void probe() throws Exception {
		HotelServer s = TestSupport.server();
		TestSupport.login(s, "qiantai", true);
		OrderFragmentActivity a = Robolectric.buildActivity(OrderFragmentActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			System.out.println("FRAG " + f.getTag() + " " + f.getArguments());
		}
		Fragment f0 = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		PullToRefreshListView p = f0.getView().findViewById(R.id.list);
		ListView lv = p.getRefreshableView();
		TestSupport.await(() -> lv.getAdapter().getCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		System.out.println("COUNT " + lv.getAdapter().getCount() + " children " + lv.getChildCount() + " h " + lv.getHeight());
		Intent i = new Intent(OrderFragmentActivity.resultAction);
		i.putExtra("resultCode", 3333);
		i.putExtra("orderId", 2);
		i.putExtra("tui", "168.0");
		a.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
	}
}
