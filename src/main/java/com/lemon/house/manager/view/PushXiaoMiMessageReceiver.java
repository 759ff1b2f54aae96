/*
 * Handles callbacks from the MiPush SDK. A successful register result stores the returned id in
 * the login SharedPreferences. A notification click whose payload has type 1 or 4 opens
 * OrderDetailActivity. Pass-through messages carrying a "qingsao" or "ruzhu" extra open
 * ERCODEActivity with the parsed response. The command and arrival callbacks only log. Every
 * launch adds FLAG_ACTIVITY_NEW_TASK because the context here is not an Activity.
 */
package com.lemon.house.manager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.entity.MessageEntity;
import com.lemon.house.manager.entity.RoomEntity;
import com.lemon.house.manager.response.OrderResponse;
import com.lemon.house.manager.response.RoomUnlockingResponse;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 小米推送接收器：处理注册结果、通知点击和透传消息。
 */
public class PushXiaoMiMessageReceiver extends PushMessageReceiver {

	/**
	 * Set only on a successful registration and appended to the log line; it stays null until
	 * then, so an early failure logs "null".
	 */
	private String mRegId;
	private String mTopic;
	private String mStartTime;
	private String mEndTime;
	private String mAccount;
	private String mAlias;

	@SuppressLint("SimpleDateFormat")
	private static String getSimpleDate() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
		return format.format(new Date());
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// The argument list may be null or short; each missing slot becomes null instead of
		// raising an index exception.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0):null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1):null);

		DebugLog.logError("onCommandResult", "onCommandResult");
	}


	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		DebugLog.logError("onNotificationMessageArrived", "onNotificationMessageArrived");
	}


	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		// A non-empty topic takes priority, and the alias is recorded only when the topic is
		// empty.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}

		DebugLog.logError("消息点击",message.getContent());


		// The click payload is JSON under extra "key". Only types 1 and 4 open
		// OrderDetailActivity, with dataId passed as "pushID"; other types, or no payload, do nothing.
		String push = message.getExtra().get("key");
		MessageEntity pushEntity = new Gson().fromJson(
				push, MessageEntity.class);
		if (pushEntity != null && (pushEntity.type == 1 || pushEntity.type == 4)) {

			Intent intent = new Intent(context,
					OrderDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("pushID", pushEntity.dataId);
			intent.putExtra("pushtype", "push");
			context.startActivity(intent);

		}
	}

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}

		// The two extras are checked independently, so a message carrying both payloads starts
		// ERCODEActivity twice, once for each.
		String push = message.getExtra().get("qingsao");
		if (push != null) {
			if (!push.equals("")) {
				DebugLog.logError("透传json",push);
				RoomUnlockingResponse response = new Gson().fromJson(push, RoomUnlockingResponse.class);
				DebugLog.logError("透传消息",message.getContent());
				Intent intent = new Intent(context, ERCODEActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The whole parsed response travels as the "data" extra, and "pushtype" tells
				// ERCODEActivity which kind of payload it holds.
				intent.putExtra("data", response);
				intent.putExtra("pushtype", "qingsao");
				context.startActivity(intent);

			}
		}

        String ruzhu = message.getExtra().get("ruzhu");
        if (ruzhu != null) {
            if (!ruzhu.equals("")) {
                DebugLog.logError("透传json",ruzhu);
                OrderResponse response = new Gson().fromJson(ruzhu, OrderResponse.class);
                // The lock floor, colony and building arrive at the top level of the payload. They
                // are copied into a new RoomEntity on response.data so the next screen finds them
                // together with the order.
                RoomEntity roomEntity = new RoomEntity();
                roomEntity.lockFloor = response.lockFloor;
                roomEntity.lockColony = response.lockColony;
                roomEntity.lockBuilding = response.lockBuilding;
                response.data.roomEntity = roomEntity;
				DebugLog.logError("透传消息",message.getContent());
                Intent intent = new Intent(context, ERCODEActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("data", response);
				intent.putExtra("pushtype", "ruzhu");
                context.startActivity(intent);
            }
        }
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {

		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String log;
		// Only the "register" command with result code 0 stores the id. The same id is written
		// under three keys, and commit writes them synchronously before the log line.
		if ("register".equals(command)) {
			if (message.getResultCode() == 0) {
				mRegId = cmdArg1;
				log = "注册成功";
				SharedPreferences prefs =context.getSharedPreferences(
						AppConstants.LOGIN_ACTION, Context.MODE_PRIVATE);
				prefs.edit().putString("pushuserId", mRegId).
						putString("pushappid", mRegId).
						putString("channelId", mRegId).commit();


			} else {
				log = "注册失败";
			}
		} else {
			// For any other command the SDK's reason text becomes the log message.
			log = message.getReason();
		}
		DebugLog.logError("log",log + mRegId);
	}


}
