/*
 * Robolectric tests of the launch path and the login screen. The splash chooses between the guide
 * and login, a newer server version forces an update before login, and each of the two logins
 * saves its answer to its own preferences file. login() picks the radio, types, taps, then waits
 * for a toast or a started activity and returns that activity's intent or null. setUp() resets the
 * server, toasts and KyptApplication.userType, which logins set and screens read.
 */
package com.lemon.house.manager.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.view.GuideActivity;
import com.lemon.house.manager.view.HomeActivity;
import com.lemon.house.manager.view.HomeKeFangActivity;
import com.lemon.house.manager.view.LogingActivity;
import com.lemon.house.manager.view.UserLoginActivity;
import com.lemon.house.manager.widget.ConfirmDialog;
import com.lemon.house.server.HotelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The start (splash, guide) and the login screen: the forced update, the two logins, the remembered names. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private HotelServer s;

	@Before
	public void setUp() {
		s = TestSupport.server();
		ShadowToast.reset();
		// userType is static, so without this a login from an earlier test would carry into the
		// next.
		KyptApplication.userType = 0;
	}

	/**
	 * Returns the first shown ConfirmDialog that is still showing, or null; AccountScreensTest
	 * uses it too.
	 */
	static ConfirmDialog confirmDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ConfirmDialog && d.isShowing()) {
				return (ConfirmDialog) d;
			}
		}
		return null;
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Opens the manifest's launcher activity and returns what it starts when its fade ends. */
	private static Intent splash() {
		Context app = RuntimeEnvironment.getApplication();
		// Starts from the manifest's launch intent, so the splash gets what a launcher would send.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(LogingActivity.class, launch).setup().get();
		// Three seconds of looper time let the fade end and the next screen start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	private static UserLoginActivity open() {
		return Robolectric.buildActivity(UserLoginActivity.class).setup().get();
	}

	private static String name(UserLoginActivity a) {
		return ((TextView) a.findViewById(R.id.edit_name)).getText().toString();
	}

	/** Types the name and password, taps 登录 and waits for a toast or the next screen. */
	private static Intent login(UserLoginActivity a, boolean housekeeping, String user, String password) throws Exception {
		ShadowToast.reset();
		((RadioButton) a.findViewById(housekeeping ? R.id.gonghuoshang : R.id.jiudian)).setChecked(true);
		((EditText) a.findViewById(R.id.edit_name)).setText(user);
		((EditText) a.findViewById(R.id.edit_pass)).setText(password);
		a.findViewById(R.id.login).performClick();
		// A refusal gives a toast and starts nothing, so the result is null; a success returns the
		// next screen's intent.
		TestSupport.await(() -> ShadowToast.getLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheGuideThenTheLoginScreen() {
		Intent next = splash();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = guide.findViewById(R.id.viewpager);
		// The ok button stays hidden until the last guide page is shown.
		assertEquals(View.GONE, guide.findViewById(R.id.ok).getVisibility());
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		guide.findViewById(R.id.ok).performClick();
		// Leaving the guide stores the version name under "first"; the later splash() call finds
		// it and skips the guide.
		assertEquals("1.2.0", prefs(AppConstants.GUIDE_ACTION).getString("first", ""));
		next = shadowOf(guide).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());

		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
		assertEquals("用户登录", ((TextView) login.findViewById(R.id.title_txt)).getText().toString());
		assertEquals("", name(login));
		assertTrue(login.findViewById(R.id.edit_pass) instanceof EditText);
		assertTrue(((RadioButton) login.findViewById(R.id.jiudian)).isChecked());
		assertEquals("客房部", ((RadioButton) login.findViewById(R.id.gonghuoshang)).getText().toString());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login).getVisibility());

		// a later run of the same version goes straight to login
		assertEquals(UserLoginActivity.class.getName(), splash().getComponent().getClassName());
	}

	@Test
	public void aNewerVersionForcesTheUpdate() throws Exception {
		// A newer version number on the server makes the login screen open a dialog that cannot be
		// cancelled.
		s.data.getAsJsonObject("version").addProperty("version", 13);
		UserLoginActivity a = open();
		TestSupport.await(() -> confirmDialog() != null);
		ConfirmDialog dialog = confirmDialog();
		assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		assertFalse(shadowOf(dialog).isCancelable());

		File apk = new File(AppConstants.APK_PATH);
		// Deleting first shows that the byte check below was written by this download.
		apk.delete();
		dialog.findViewById(R.id.dialog_confirm).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		TestSupport.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertArrayEquals("stand-in update package".getBytes("UTF-8"), Files.readAllBytes(apk.toPath()));
		// The progress dialog is closed once the install intent has started.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// 取消 closes the login screen
		UserLoginActivity b = open();
		TestSupport.await(() -> confirmDialog() != null);
		confirmDialog().findViewById(R.id.dialog_cancel).performClick();
		assertTrue(b.isFinishing());
	}

	@Test
	public void frontDeskLogin() throws Exception {
		UserLoginActivity a = open();
		Intent next = login(a, false, "qiantai", "123456");
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// the installed version: the check sent before the login answered without a dialog
		assertNull(confirmDialog());
		assertEquals(1, KyptApplication.userType);
		SharedPreferences p = prefs(AppConstants.LOGIN_ACTION);
		// The saved fields come from the server's answer for this account, with the typed password
		// kept as passWord.
		assertEquals("1", p.getString("userId", ""));
		assertEquals("123456", p.getString("passWord", ""));
		assertEquals("1", p.getString("hotelIds", ""));
		assertEquals(1, p.getInt("roleId", 0));
		assertEquals("示例酒店", p.getString("hotelname", ""));
		assertFalse(p.getString("thirddeals", "").isEmpty());
		assertFalse(p.getString("depart", "").isEmpty());
	}

	@Test
	public void frontDeskRefusals() throws Exception {
		// A login is stored first, so the checks below can show that a refusal clears it.
		TestSupport.login(s, "qiantai", true);
		UserLoginActivity a = open();
		// a wrong password: the server's text, and the stored login is cleared
		assertNull(login(a, false, "qiantai", "654321"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// A refused front-desk login leaves LOGIN_ACTION empty, whether the password was wrong or
		// the account lacks front-desk rights.
		assertTrue(prefs(AppConstants.LOGIN_ACTION).getAll().isEmpty());
		assertNull(login(a, false, "kefang", "123456"));
		assertEquals("无权限登录前台", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs(AppConstants.LOGIN_ACTION).getAll().isEmpty());
		// An empty name or password is refused with a toast, and the screen stays open throughout.
		assertNull(login(a, false, "", "123456"));
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		assertNull(login(a, false, "qiantai", ""));
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void housekeepingLogin() throws Exception {
		UserLoginActivity a = open();
		// The front-desk account has no housekeeping rights, and SETTING_ACTION stays empty.
		assertNull(login(a, true, "qiantai", "123456"));
		assertEquals("无权限登录客房部", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs(AppConstants.SETTING_ACTION).getAll().isEmpty());

		Intent next = login(a, true, "kefang", "123456");
		assertEquals(HomeKeFangActivity.class.getName(), next.getComponent().getClassName());
		// Housekeeping opens HomeKeFangActivity with qingsao 1 and stores roomsId as a
		// comma-separated list.
		assertEquals(1, next.getIntExtra("qingsao", -1));
		assertEquals(2, KyptApplication.userType);
		SharedPreferences p = prefs(AppConstants.SETTING_ACTION);
		assertEquals("kefang", p.getString("userName", ""));
		assertEquals("1,2,3,4,5", p.getString("roomsId", ""));
	}

	@Test
	public void theRememberedLoginFillsTheFieldsPerRadio() throws Exception {
		// Saving kefang with frontDesk false writes SETTING_ACTION, so the screen opens on the
		// housekeeping radio with that name.
		TestSupport.login(s, "kefang", false);
		UserLoginActivity a = open();
		assertTrue(((RadioButton) a.findViewById(R.id.gonghuoshang)).isChecked());
		assertEquals("kefang", name(a));

		// With both files saved, the screen opens on the front-desk radio with its name and
		// password; switching the radio refills the name from the housekeeping file.
		TestSupport.login(s, "qiantai", true);
		a = open();
		assertTrue(((RadioButton) a.findViewById(R.id.jiudian)).isChecked());
		assertEquals("qiantai", name(a));
		assertEquals("123456", ((TextView) a.findViewById(R.id.edit_pass)).getText().toString());
		((RadioButton) a.findViewById(R.id.gonghuoshang)).setChecked(true);
		assertEquals("kefang", name(a));
	}
}
