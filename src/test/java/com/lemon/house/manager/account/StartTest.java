package com.lemon.house.manager.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.view.GuideActivity;
import com.lemon.house.manager.view.LogingActivity;
import com.lemon.house.manager.view.UserLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start (issue 3): the launcher's splash, the guide on a first run, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/** Opens the launcher activity of the manifest and returns what it starts when its fade ends. */
	private static Intent splash() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LogingActivity.class.getName(), launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(LogingActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheGuideThenTheLoginScreen() {
		Intent next = splash();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, guide.findViewById(R.id.ok).getVisibility());
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.ok).getVisibility());
		guide.findViewById(R.id.ok).performClick();
		assertEquals("1.2.0", guide.getSharedPreferences(AppConstants.GUIDE_ACTION, Context.MODE_PRIVATE).getString("first", ""));
		next = shadowOf(guide).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());

		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
		assertEquals("用户登录", ((TextView) login.findViewById(R.id.title_txt)).getText().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.edit_name)).getText().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.edit_pass)).getText().toString());
		assertTrue(((RadioButton) login.findViewById(R.id.jiudian)).isChecked());
		assertEquals("客房部", ((RadioButton) login.findViewById(R.id.gonghuoshang)).getText().toString());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login).getVisibility());
	}

	@Test
	public void aLaterRunOfTheSameVersionGoesStraightToLogin() {
		RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.GUIDE_ACTION, Context.MODE_PRIVATE)
				.edit().putString("first", "1.2.0").commit();
		assertEquals(UserLoginActivity.class.getName(), splash().getComponent().getClassName());
		// another version stored: the guide shows again
		RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.GUIDE_ACTION, Context.MODE_PRIVATE)
				.edit().putString("first", "1.1.0").commit();
		assertEquals(GuideActivity.class.getName(), splash().getComponent().getClassName());
	}
}
