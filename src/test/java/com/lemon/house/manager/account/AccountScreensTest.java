/*
 * Robolectric tests of the forgotten-password flow, feedback, the about screen's update check and
 * the help pages, each against the shared HotelServer fetched in setUp(). tap() resets toasts,
 * clicks, and waits for the next toast, so each check sees only the message its own step caused.
 * Steps that leave a screen wait for the next started activity instead, because server answers
 * arrive on a background thread.
 */
package com.lemon.house.manager.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.entity.UserInfo;
import com.lemon.house.manager.http.common.AsyncTask;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.view.AboutActivity;
import com.lemon.house.manager.view.FeedBackActivity;
import com.lemon.house.manager.view.FindPassActivity;
import com.lemon.house.manager.view.FindPassActivity1;
import com.lemon.house.manager.view.HelpActivity;
import com.lemon.house.manager.view.HelpWechatActivity;
import com.lemon.house.manager.view.HomeActivity;
import com.lemon.house.manager.view.UserLoginActivity;
import com.lemon.house.server.HotelServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The forgotten password, feedback, about and help screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	private HotelServer s;

	@Before
	public void setUp() {
		s = TestSupport.server();
		// Clearing toasts stops a toast from an earlier test from satisfying a wait.
		ShadowToast.reset();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the view and returns the toast that follows. */
	private static String tap(Activity a, int id) throws Exception {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return TestSupport.awaitToast();
	}

	@Test
	public void aForgottenPasswordIsResetByTextedCode() throws Exception {
		FindPassActivity find = Robolectric.buildActivity(FindPassActivity.class).setup().get();
		type(find, R.id.username, "qiantai");
		type(find, R.id.code, "123456");
		// Submitting before any code was sent is refused with a toast.
		assertEquals("请先获取验证码", tap(find, R.id.btn_regist));
		assertEquals("已发送！", tap(find, R.id.code_btn));
		// Reads the code the server stored for the account's phone, so the test can type the right
		// one below.
		String code = s.data.getAsJsonObject("smsCodes").get("13800000001").getAsString();
		// After one second of looper time, the button shows the 59-second countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("重新发送59s", ((Button) find.findViewById(R.id.code_btn)).getText().toString());

		// Picks a code certain to differ from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(find, R.id.code, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", tap(find, R.id.btn_regist));
		assertNull(shadowOf(find).getNextStartedActivity());
		type(find, R.id.code, code);
		find.findViewById(R.id.btn_regist).performClick();
		TestSupport.await(() -> shadowOf(find).peekNextStartedActivity() != null);
		Intent next = shadowOf(find).getNextStartedActivity();
		// The right code opens FindPassActivity1 with the account's UserInfo in the "data" extra.
		assertEquals(FindPassActivity1.class.getName(), next.getComponent().getClassName());
		assertEquals("qiantai", ((UserInfo) next.getSerializableExtra("data")).userName);

		FindPassActivity1 reset = Robolectric.buildActivity(FindPassActivity1.class, next).setup().get();
		type(reset, R.id.pass, "654321");
		type(reset, R.id.pass1, "654321");
		assertEquals("密码重置成功，请登录！", tap(reset, R.id.btn_regist));
		assertTrue(reset.isFinishing());
		// A successful reset finishes both the reset screen and the earlier find screen.
		assertTrue(find.isFinishing());

		// the old password no longer logs in, the new one does
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.edit_name, "qiantai");
		type(login, R.id.edit_pass, "123456");
		assertEquals("密码错误", tap(login, R.id.login));
		type(login, R.id.edit_pass, "654321");
		login.findViewById(R.id.login).performClick();
		TestSupport.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackIsStored() throws Exception {
		// Feedback needs a stored login; the saved userId 1 is what the server records with the
		// feedback.
		TestSupport.login(s, "qiantai", true);
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		assertEquals("请输入内容", tap(a, R.id.ok_btn));
		type(a, R.id.content, "房态页希望按楼层分组");
		type(a, R.id.phone, "1380000");
		assertEquals("请输入正确的手机号或者邮箱！", tap(a, R.id.ok_btn));
		// The refused attempts stored nothing on the server.
		assertEquals(0, s.list("feedbacks").size());

		type(a, R.id.phone, "13912345678");
		assertEquals("您的建议就是我们最大的动力！", tap(a, R.id.ok_btn));
		assertTrue(a.isFinishing());
		assertEquals(1, s.list("feedbacks").size());
		JsonObject f = s.list("feedbacks").get(0).getAsJsonObject();
		assertEquals("房态页希望按楼层分组", f.get("content").getAsString());
		assertEquals("13912345678", f.get("phone").getAsString());
		assertEquals("1", f.get("userId").getAsString());
	}

	@Test
	public void aboutChecksTheVersion() throws Exception {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本\t1.2.0", ((TextView) a.findViewById(R.id.about_txt)).getText().toString());
		assertEquals("已是最新版本", tap(a, R.id.about_ok));
		// With no newer version, the check answers with a toast only and opens no dialog.
		assertNull(LoginTest.confirmDialog());

		// Raising the server's version number to 13 makes the check find an update and show its
		// notes in the confirm dialog.
		s.data.getAsJsonObject("version").addProperty("version", 13);
		a.findViewById(R.id.about_ok).performClick();
		TestSupport.await(() -> LoginTest.confirmDialog() != null);
		assertEquals("修复已知问题", ((TextView) LoginTest.confirmDialog().findViewById(R.id.dialog_message)).getText().toString());

		// 更新 downloads the package with its progress, then asks to install it
		File apk = new File(AppConstants.APK_PATH);
		// Deleting the file first shows that the bytes compared below were written by this
		// download.
		apk.delete();
		LoginTest.confirmDialog().findViewById(R.id.dialog_confirm).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		TestSupport.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		// The started activity's data is the downloaded file's path.
		assertEquals(apk.getAbsolutePath(), shadowOf(a).getNextStartedActivity().getData().getPath());
		assertArrayEquals("stand-in update package".getBytes("UTF-8"), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aDownloadCancelledInTheQueueEndsItsWait() throws Exception {
		final CountDownLatch hold = new CountDownLatch(1);
		// A task blocked on the latch occupies the queue, so the second task is still waiting when
		// it is cancelled.
		AsyncTask<Void, Void, String> first = new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				try { hold.await(); } catch (InterruptedException e) { }
				return "first";
			}
		};
		AsyncTask<Void, Void, String> queued = new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) { return "queued"; }
		};
		first.execute();
		queued.execute();
		// cancel(false) on a queued task returns true, and its get() must then throw
		// CancellationException instead of waiting for a run that never comes.
		assertTrue(queued.cancel(false));
		// Releasing the first task only after the cancel keeps the second task queued while it is
		// cancelled.
		hold.countDown();
		assertEquals("first", first.get(5, TimeUnit.SECONDS));
		assertThrows(CancellationException.class, () -> queued.get(5, TimeUnit.SECONDS));
		// Idling lets any results the tasks posted run on the main looper before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void helpPagesComeFromTheServer() throws Exception {
		for (int type = 1; type <= 2; type++) {
			HelpActivity a = Robolectric.buildActivity(HelpActivity.class, new Intent().putExtra("type", type)).setup().get();
			// The page comes from the server's base url, with type 1 as dingdan and type 2 as
			// fangtai.
			String url = shadowOf((WebView) a.findViewById(R.id.content)).getLastLoadedUrl();
			assertEquals(s.baseUrl() + "/help/help.html?type=" + (type == 1 ? "dingdan" : "fangtai"), url);
			InputStream in = new URL(url).openStream();
			// The \A delimiter makes next() return the whole stream as one token.
			String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			assertTrue(page, page.contains("帮助"));
			// a redirect starts the next page while the first one's dialog shows: it closes with the page
			WebView web = a.findViewById(R.id.content);
			WebViewClient client = shadowOf(web).getWebViewClient();
			// Two starts come before one finish, and that single finish must close every loading
			// dialog, including the first page's.
			client.onPageStarted(web, url, null);
			client.onPageStarted(web, url + "&next", null);
			client.onPageFinished(web, url + "&next");
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				assertFalse(d.isShowing());
			}
		}
		// HelpWechatActivity shows its title and stays open.
		HelpWechatActivity w = Robolectric.buildActivity(HelpWechatActivity.class).setup().get();
		assertEquals("开锁帮助", ((TextView) w.findViewById(R.id.title_txt)).getText().toString());
		assertFalse(w.isFinishing());
	}
}
