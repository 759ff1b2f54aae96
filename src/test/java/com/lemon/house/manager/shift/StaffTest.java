package com.lemon.house.manager.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StaffTest {

	private HotelServer s;

	@Before
	public void setUp() {
		s = TestSupport.server();
		ShadowToast.reset();
	}

	private JsonObject login(String user, String password) throws Exception {
		JsonObject req = new JsonObject();
		req.addProperty("userName", user);
		req.addProperty("passWord", PasswordUtil.encrypt(password));
		return Rows.post(AppConstants.MANAGER_LOGIN_URL, req);
	}

	private static void type(StaffAddActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static StaffManagerListActivity list(Intent intent) throws Exception {
		StaffManagerListActivity a = Robolectric.buildActivity(StaffManagerListActivity.class, intent).setup().get();
		TestSupport.await(() -> ((ListView) a.findViewById(R.id.list)).getAdapter().getCount() > 0);
		return a;
	}

	@Test
	public void listByDepartmentAndRemoveAStaffMember() throws Exception {
		TestSupport.login(s, "qiantai", true);
		StaffManagerListActivity a = list(new Intent().putExtra("type", 1));
		ListView list = a.findViewById(R.id.list);
		// the signed-in user is left out
		assertEquals(Arrays.asList("李客房|用户名:kefang|手机号:13800000002", "赵员工|用户名:yuangong|手机号:13800000003"),
				Rows.of(list, R.id.name, R.id.depart, R.id.phone));

		((Spinner) a.findViewById(R.id.spinner1)).setSelection(1);
		TestSupport.await(() -> list.getAdapter().getCount() == 1);
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.zhuguan).getVisibility());
		row.getChildAt(1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		TestSupport.await(() -> list.getAdapter().getCount() == 0);
		assertNull(s.find("accounts", "userName", "kefang"));
		assertEquals("用户不存在", login("kefang", "123456").get("text").getAsString());

		// a result from the staff form reloads the department: now empty
		a.findViewById(R.id.title_login_btn).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(add, StaffAddActivity.resultCode, null);
		TestSupport.await(() -> a.findViewById(R.id.em).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void addAStaffMemberWhoCanThenLogIn() throws Exception {
		TestSupport.login(s, "qiantai", true);
		StaffManagerListActivity manager = list(new Intent().putExtra("type", 1));
		manager.findViewById(R.id.title_login_btn).performClick();
		Intent add = shadowOf(manager).getNextStartedActivity();
		StaffAddActivity a = Robolectric.buildActivity(StaffAddActivity.class, add).setup().get();
		type(a, R.id.name_ed, "钱小张");
		type(a, R.id.phone_ed, "13800000010");
		a.findViewById(R.id.login_msg).performClick();
		type(a, R.id.user_ed, "xiaozhang");
		type(a, R.id.pass_ed, "abc123");
		a.findViewById(R.id.qiantai).performClick();
		a.findViewById(R.id.ok).performClick();
		assertEquals("添加成功", TestSupport.awaitToast());
		assertEquals(StaffAddActivity.resultCode, shadowOf(a).getResultCode());
		JsonObject account = s.find("accounts", "userName", "xiaozhang");
		assertEquals(1, account.get("departId").getAsInt());

		JsonObject answer = login("xiaozhang", "abc123");
		assertEquals(200, answer.get("code").getAsInt());
		assertEquals(1, answer.getAsJsonObject("data").get("qiantai").getAsInt());
		assertEquals(0, answer.getAsJsonObject("data").get("kefang").getAsInt());

		shadowOf(manager).receiveResult(add, StaffAddActivity.resultCode, null);
		ListView list = manager.findViewById(R.id.list);
		TestSupport.await(() -> list.getAdapter().getCount() == 3);
		assertEquals("钱小张|用户名:xiaozhang", Rows.of(list, R.id.name, R.id.depart).get(2));
	}

	@Test
	public void editKeepsTheMembersDepartment() throws Exception {
		TestSupport.login(s, "qiantai", true);
		StaffManagerListActivity manager = list(new Intent().putExtra("type", 1));
		shadowOf((ListView) manager.findViewById(R.id.list)).performItemClick(0);
		StaffAddActivity a = Robolectric.buildActivity(StaffAddActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
		assertEquals(0, ((Spinner) a.findViewById(R.id.depart_s)).getSelectedItemPosition());
		assertFalse(a.findViewById(R.id.user_ed).isEnabled());
		type(a, R.id.phone_ed, "13900000002");
		a.findViewById(R.id.ok).performClick();
		assertEquals("员工修改成功", TestSupport.awaitToast());
		JsonObject kefang = s.find("accounts", "userName", "kefang");
		assertEquals("13900000002", kefang.get("phone").getAsString());
		assertEquals(2, kefang.get("departId").getAsInt());
		assertEquals(200, login("kefang", "123456").get("code").getAsInt());
	}

	@Test
	public void theFormRefusesMissingOrWrongFields() throws Exception {
		TestSupport.login(s, "qiantai", true);
		StaffAddActivity a = Robolectric.buildActivity(StaffAddActivity.class, new Intent().putExtra("type", 1)).setup().get();
		a.findViewById(R.id.ok).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(a, R.id.name_ed, "钱小张");
		a.findViewById(R.id.ok).performClick();
		assertEquals("请输入电话", ShadowToast.getTextOfLatestToast());
		type(a, R.id.phone_ed, "12345678901");
		a.findViewById(R.id.ok).performClick();
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.phone_ed, "13800000010");
		a.findViewById(R.id.login_msg).performClick();
		a.findViewById(R.id.ok).performClick();
		assertEquals("请输入用户名@", ShadowToast.getTextOfLatestToast());
		type(a, R.id.user_ed, "xiaozhang");
		type(a, R.id.pass_ed, "abc123");
		a.findViewById(R.id.ok).performClick();
		assertEquals("请至少勾选一项！", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals(3, s.list("accounts").size());
	}

	@Test
	public void housekeepingAssignsAPersonToARoom() throws Exception {
		JsonObject cleaner = new JsonObject();
		cleaner.addProperty("id", 9);
		cleaner.addProperty("reserveName", "孙保洁");
		cleaner.addProperty("phone", "13800000009");
		cleaner.addProperty("state", 0);
		cleaner.addProperty("isdefault", 4);
		cleaner.addProperty("hotelId", 1);
		cleaner.addProperty("kefang", 1);
		cleaner.addProperty("departId", 2);
		s.list("accounts").add(cleaner);
		TestSupport.login(s, "kefang", false);
		StaffManagerListActivity a = Robolectric.buildActivity(StaffManagerListActivity.class,
				new Intent().putExtra("type", 2).putExtra("flag", 1).putExtra("roomId", 3).putExtra("index", 2)).setup().get();
		ListView list = a.findViewById(R.id.list);
		// locked on the housekeeping department, the signed-in manager left out
		TestSupport.await(() -> Rows.of(list, R.id.name, R.id.depart).equals(Arrays.asList("孙保洁|暂无用户名")));
		assertFalse(a.findViewById(R.id.spinner1).isEnabled());

		shadowOf(list).performItemClick(0);
		TestSupport.await(a::isFinishing);
		assertEquals(StaffManagerListActivity.resultCode, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("孙保洁", ((HotelManagerEntity) result.getSerializableExtra("data")).reserveName);
		assertEquals(2, result.getIntExtra("index", 0));
		assertEquals("3", cleaner.get("roomId").getAsString());
		assertEquals(1, cleaner.get("flag").getAsInt());
		assertEquals("孙保洁", s.find("rooms", "id", "3").get("roomHead").getAsString());
		assertTrue(s.find("accounts", "userName", "kefang") != null);
	}
}
