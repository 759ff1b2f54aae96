/*
 * A screen that reads an order from its intent, shows the room and the validity window, and asks
 * the SDK's StringRequester for a code for that room and window. The SDK answers off the UI
 * thread, so both callbacks move back onto it with runOnUiThread before touching views. On success
 * the returned string is drawn as a QR bitmap, and for type 300 the activity result tells the
 * caller which list position got its code.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltabex.sdk.request.StringRequester;
import com.beltabex.sdk.request.callback.StringCallback;
import com.beltabex.sdk.util.QrCodeGenerator;
import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.entity.RoomEntity;
import com.lemon.house.manager.util.ToastUtil;

/**
 * Door code of one room for a time window, for locks other than "new_switch" (those open
 * DetaiActivityUnLockNewWeblView1). Extras: "data" OrderEntity (roomNo, roomEntity with the lock
 * fields, inTime and outTime "yyyy-MM-dd HH:mm:ss"), "type" (1 and 300 cleaning, 6 and 20 admin)
 * and "position" (type 300). The code is created through the QR door SDK and drawn as a QR image.
 * With type 300 a created code returns result 300 with the position.
 */
public class DetailUnLookingActivity extends BaseActivity {

	// The door SDK's app id and secret, and the lock account for rooms that carry none: settings
	public static String APP_ID = System.getProperty("beltabex.sdk.appId", "");
	public static String APP_SECRET = System.getProperty("beltabex.sdk.appSecret", "");
	/**
	 * Used only when the room's own deviceLockAccount is null or empty.
	 */
	public static String LOCK_ACCOUNT = System.getProperty("beltabex.sdk.account", "");

	/**
	 * Passed to setResult for type 300 only.
	 */
	public static int RESULT_CODE = 300;

	/**
	 * Width and height of the QR bitmap, in pixels.
	 */
	private static final int CODE_SIZE = 480;

	protected OrderEntity orderEntity;
	protected int type;
	protected int position;

	private TextView roomText, timeText, tipsText;
	private ImageView codeImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlooking);
		KyptApplication.getInstance().addActivity(this);
		// Must come first: getTitleText reads type, and initViews reads orderEntity.
		readExtras();
		setTitleBar(getTitleText());
		initViews();
		// Started last, after the views exist, because its callbacks write to tipsText and
		// codeImage.
		requestCode();
	}

	protected void readExtras() {
		// The "data" extra is required, because initViews and requestCode read orderEntity and its
		// roomEntity without a check.
		orderEntity = (OrderEntity) getIntent().getSerializableExtra("data");
		type = getIntent().getIntExtra("type", 0);
		position = getIntent().getIntExtra("position", 0);
	}

	protected String getTitleText() {
		// Types 1 and 300 get the cleaning title; every other type, including the default 0, gets
		// the admin one.
		return type == 1 || type == 300 ? "清扫二维码" : "管理员二维码";
	}

	private void initViews() {
		roomText = (TextView) findViewById(R.id.room);
		timeText = (TextView) findViewById(R.id.time);
		tipsText = (TextView) findViewById(R.id.tips);
		codeImage = (ImageView) findViewById(R.id.code_img);
		roomText.setText("房间：" + orderEntity.roomNo);
		timeText.setText("有效时间：" + orderEntity.inTime + " 至 " + orderEntity.outTime);
	}

	// account → mobile, lockColony → communityNo, lockBuilding → buildNo, lockFloor → floorNo,
	// inTime → startTime, outTime → endTime
	private void requestCode() {
		RoomEntity room = orderEntity.roomEntity;
		// With this fallback, one configured account serves every room that carries none.
		String account = room.deviceLockAccount == null || room.deviceLockAccount.equals("")
				? LOCK_ACCOUNT : room.deviceLockAccount;
		tipsText.setText("正在获取二维码…");
		// room.lockColony is the community argument of the constructor; the other lock fields go
		// to sendRequest.
		StringRequester requester = new StringRequester(APP_ID, APP_SECRET, room.lockColony,
				new StringCallback() {

					@Override
					public void onSuccess(final String data) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showCode(data);
							}
						});
					}

					@Override
					public void onError(final String message, int status) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// No retry is made, so the screen stays on this failure text.
								tipsText.setText("获取二维码失败：" + message);
								ToastUtil.show(DetailUnLookingActivity.this, message);
							}
						});
					}
				});
		// The arguments follow the mapping above; inTime and outTime are passed as the order's
		// strings, unchanged.
		requester.sendRequest(account, room.lockBuilding, room.lockFloor, orderEntity.roomNo,
				orderEntity.inTime, orderEntity.outTime);
	}

	private void showCode(String data) {
		// Runs on the UI thread, since showCode is reached only through runOnUiThread.
		Bitmap bitmap = QrCodeGenerator.generateQrCode(data, CODE_SIZE, CODE_SIZE);
		codeImage.setImageBitmap(bitmap);
		tipsText.setText("请在有效时间内用此二维码对准门锁开门");
		// Only type 300 sets a result, and only after a code was drawn; on failure or for any
		// other type the caller gets RESULT_CANCELED.
		if (type == 300) {
			Intent intent = new Intent();
			intent.putExtra("position", position);
			setResult(RESULT_CODE, intent);
		}
	}
}
