/*
 * Robolectric tests that drive the staff list and the staff form as a user would, then check both
 * sides: the toasts, result codes and list rows on screen, and the accounts and rooms that the
 * server field s holds afterwards. Each test signs in through TestSupport.login first. Any screen
 * step that waits on the server is followed by TestSupport.await on a visible condition rather
 * than a fixed pause. The list and the form talk only through started intents and results, which
 * the tests hand across with getNextStartedActivity and receiveResult.
 */
package com.lemon.house.manager.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.lemon.house.manager.R;
import com.lemon.house.manager.TestSupport;
import com.lemon.house.manager.entity.HotelManagerEntity;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.PasswordUtil;
import com.lemon.house.manager.view.StaffAddActivity;
import com.lemon.house.manager.view.StaffManagerListActivity;
import com.lemon.house.server.HotelServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StaffTest {

	/**
	 * Read back with find and list after each action, so the assertions check what the screens
	 * actually sent, not only what they show.
	 */
	private final HotelServer s = TestSupport.server();

	/**
	 * Posts a login the way the app does, with the password passed through PasswordUtil.encrypt,
	 * and returns the whole reply so callers can read its text, code or data.
	 */
	private static JsonObject login(String user, String password) throws Exception {
		return Rows.post(AppConstants.MANAGER_LOGIN_URL, Rows.json("{userName:'" + user + "',passWord:'" + PasswordUtil.encrypt(password) + "'}"));
	}

	/**
	 * Returns the latest toast's text, which is an earlier click's toast if this click shows none;
	 * the validation test relies on every click raising a new message.
	 */
	private static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The staff list once it shows these rows (name|user); front desk by default, the signed-in user left out. */
	private StaffManagerListActivity staff(Intent intent, String... rows) throws Exception {
		StaffManagerListActivity a = Robolectric.buildActivity(StaffManagerListActivity.class, intent).setup().get();
		ListView list = a.findViewById(R.id.list);
		// Rows arrive after a server reply, so this waits until the rows equal the expected list
		// in order; a missing, extra or reordered row keeps it waiting.
		TestSupport.await(() -> Rows.of(list, R.id.name, R.id.depart).equals(Arrays.asList(rows)));
		return a;
	}

	private StaffManagerListActivity frontDesk() throws Exception {
		TestSupport.login(s, "qiantai", true);
		// Every test that starts here relies on exactly these two rows in this order, so a change
		// to the seeded accounts breaks them all.
		return staff(new Intent().putExtra("type", 1), "李客房|用户名:kefang", "赵员工|用户名:yuangong");
	}

	@Test
	public void listByDepartmentAndRemoveAStaffMember() throws Exception {
		StaffManagerListActivity a = frontDesk();
		ListView list = a.findViewById(R.id.list);
		((Spinner) a.findViewById(R.id.spinner1)).setSelection(1);
		// Picking the second department leaves one row, the kefang member, whom the steps below
		// delete.
		TestSupport.await(() -> list.getAdapter().getCount() == 1);
		// A fresh row from the adapter carries its click listeners; child 1 depends on the row's
		// layout order and opens the confirm dialog.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.zhuguan).getVisibility());
		row.getChildAt(1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		TestSupport.await(() -> list.getAdapter().getCount() == 0);
		// Removal is checked on both ends: the account is gone from the server, and a login with
		// it is now refused.
		assertNull(s.find("accounts", "userName", "kefang"));
		assertEquals("用户不存在", login("kefang", "123456").get("text").getAsString());

		// a result from the staff form reloads the department: now empty
		a.findViewById(R.id.title_login_btn).performClick();
		// The form itself never runs: receiveResult delivers only the result code, with a null
		// intent, to the list's onActivityResult.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), StaffAddActivity.resultCode, null);
		TestSupport.await(() -> a.findViewById(R.id.em).getVisibility() == View.VISIBLE);
	}

	@Test
	public void addAStaffMemberWhoCanLogInThenEditThem() throws Exception {
		StaffManagerListActivity manager = frontDesk();
		manager.findViewById(R.id.title_login_btn).performClick();
		Intent add = shadowOf(manager).getNextStartedActivity();
		StaffAddActivity a = Robolectric.buildActivity(StaffAddActivity.class, add).setup().get();
		((Spinner) a.findViewById(R.id.depart_s)).setSelection(0);
		type(a, R.id.name_ed, "钱小张");
		type(a, R.id.phone_ed, "13800000010");
		// Clicking login_msg makes the form also require a user name, a password and at least one
		// ticked role, as the validation test below shows.
		a.findViewById(R.id.login_msg).performClick();
		type(a, R.id.user_ed, "xiaozhang");
		type(a, R.id.pass_ed, "abc123");
		a.findViewById(R.id.kefang).performClick();
		a.findViewById(R.id.ok).performClick();
		assertEquals("添加成功", TestSupport.awaitToast());
		assertEquals(StaffAddActivity.resultCode, shadowOf(a).getResultCode());
		JsonObject user = login("xiaozhang", "abc123").getAsJsonObject("data");
		// JsonElement.toString keeps the JSON type: numbers print bare, so "0 1" proves both flags
		// are stored as numbers, where a string would print quoted.
		assertEquals("0 1", user.get("qiantai") + " " + user.get("kefang"));

		shadowOf(manager).receiveResult(add, StaffAddActivity.resultCode, null);
		ListView list = manager.findViewById(R.id.list);
		// Three rows: the two seeded members plus the new one, expected as the last row and so
		// clicked at index 2.
		TestSupport.await(() -> list.getAdapter().getCount() == 3);
		shadowOf(list).performItemClick(2);
		StaffAddActivity edit = Robolectric.buildActivity(StaffAddActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
		// the member's department (客房部, the first) stays selected
		assertEquals(0, ((Spinner) edit.findViewById(R.id.depart_s)).getSelectedItemPosition());
		type(edit, R.id.phone_ed, "13900000010");
		// Clears the add toast, so the toast awaited next can only come from the edit.
		ShadowToast.reset();
		edit.findViewById(R.id.ok).performClick();
		assertEquals("员工修改成功", TestSupport.awaitToast());
		JsonObject account = s.find("accounts", "userName", "xiaozhang");
		assertEquals("13900000010 2", account.get("phone").getAsString() + " " + account.get("departId"));
		// The password field was left untouched in the edit, so a successful login shows the
		// stored password survived.
		assertEquals(200, login("xiaozhang", "abc123").get("code").getAsInt());
	}

	@Test
	public void withoutTheStoredDepartmentsTheListReloadsAndAMemberIsEdited() throws Exception {
		// Dropping the stored depart value that the login left behind forces the list to fetch the
		// departments itself.
		TestSupport.login(s, "qiantai", true).edit().remove("depart").commit();
		StaffManagerListActivity a = Robolectric.buildActivity(StaffManagerListActivity.class, new Intent().putExtra("type", 1)).setup().get();
		// a result from the staff form reloads all departments
		a.findViewById(R.id.title_login_btn).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), StaffAddActivity.resultCode, null);
		ListView list = a.findViewById(R.id.list);
		// The reload shows the same two members as frontDesk, so row 0 is the kefang account
		// checked below.
		TestSupport.await(() -> list.getAdapter().getCount() == 2);
		shadowOf(list).performItemClick(0);
		StaffAddActivity edit = Robolectric.buildActivity(StaffAddActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		type(edit, R.id.phone_ed, "13900000002");
		ShadowToast.reset();
		edit.findViewById(R.id.ok).performClick();
		assertEquals("员工修改成功", TestSupport.awaitToast());
		JsonObject account = s.find("accounts", "userName", "kefang");
		// departId prints bare, so it is still stored as the number 2 after the edit.
		assertEquals("13900000002 2", account.get("phone").getAsString() + " " + account.get("departId"));
	}

	@Test
	public void theFormRefusesMissingOrWrongFields() throws Exception {
		TestSupport.login(s, "qiantai", true);
		StaffAddActivity a = Robolectric.buildActivity(StaffAddActivity.class, new Intent().putExtra("type", 1)).setup().get();
		assertEquals("请输入姓名", click(a, R.id.ok));
		type(a, R.id.name_ed, "钱小张");
		assertEquals("请输入电话", click(a, R.id.ok));
		// An 11-digit number is still refused, so the check is on the number's form, not only its
		// length.
		type(a, R.id.phone_ed, "12345678901");
		assertEquals("请输入正确的手机号！", click(a, R.id.ok));
		type(a, R.id.phone_ed, "13800000010");
		a.findViewById(R.id.login_msg).performClick();
		assertEquals("请输入用户名@", click(a, R.id.ok));
		type(a, R.id.user_ed, "xiaozhang");
		type(a, R.id.pass_ed, "abc123");
		assertEquals("请至少勾选一项！", click(a, R.id.ok));
		// Still three accounts: none of the refused submissions reached the server.
		assertEquals(3, s.list("accounts").size());
	}

	@Test
	public void housekeepingAssignsAPersonToARoom() throws Exception {
		// This member has no userName, which is why its row shows the no-user-name text; kefang 1
		// and departId 2 place it in the housekeeping list.
		JsonObject cleaner = Rows.json("{id:9,reserveName:'孙保洁',phone:'13800000009',state:0,isdefault:4,hotelId:1,kefang:1,departId:2}");
		s.list("accounts").add(cleaner);
		TestSupport.login(s, "kefang", false);
		// locked on the housekeeping department
		StaffManagerListActivity a = staff(new Intent().putExtra("type", 2).putExtra("flag", 1).putExtra("roomId", 3).putExtra("index", 2),
				"孙保洁|暂无用户名");
		assertFalse(a.findViewById(R.id.spinner1).isEnabled());

		// With flag, roomId and index in the intent, the list acts as a picker: a tap returns the
		// member and the given index to the caller and assigns the room on the server.
		shadowOf((ListView) a.findViewById(R.id.list)).performItemClick(0);
		// The assignment waits on the server, so the test waits for the activity to finish rather
		// than checking right after the tap.
		TestSupport.await(a::isFinishing);
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(StaffManagerListActivity.resultCode, shadowOf(a).getResultCode());
		assertEquals("孙保洁 2", ((HotelManagerEntity) result.getSerializableExtra("data")).reserveName + " " + result.getIntExtra("index", 0));
		// The quotes show roomId is stored on the member as the string "3", while flag is the
		// number 1; the room's roomHead takes the member's name.
		assertEquals("\"3\" 1 孙保洁", cleaner.get("roomId") + " " + cleaner.get("flag") + " " + s.find("rooms", "id", "3").get("roomHead").getAsString());
	}
}
