// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served by Maven Central): a
// BroadcastReceiver that turns a delivered Intent into the callback the app overrides.
//   action RECEIVE_MESSAGE, extra "message" = a MiPushMessage:
//       passThrough 1 -> onReceivePassThroughMessage; otherwise -> onNotificationMessageClicked
//   action MESSAGE_ARRIVED, extra "message" = a MiPushMessage -> onNotificationMessageArrived
//   action COMMAND_RESULT, extra "message" = a MiPushCommandMessage -> onCommandResult, and for
//       the command "register" also onReceiveRegisterResult
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
	public static final String ACTION_COMMAND_RESULT = "com.xiaomi.mipush.COMMAND_RESULT";
	public static final String EXTRA_MESSAGE = "message";

	public static final String COMMAND_REGISTER = "register";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		// Callbacks run right here, on the thread that delivers the broadcast, while the real SDK
		// hands the intent on and calls them off the UI thread.
		String action = intent.getAction();
		Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
		if (ACTION_RECEIVE_MESSAGE.equals(action) && message instanceof MiPushMessage) {
			MiPushMessage pushMessage = (MiPushMessage) message;
			if (pushMessage.getPassThrough() == 1) {
				onReceivePassThroughMessage(context, pushMessage);
			} else {
				onNotificationMessageClicked(context, pushMessage);
			}
		} else if (ACTION_MESSAGE_ARRIVED.equals(action) && message instanceof MiPushMessage) {
			onNotificationMessageArrived(context, (MiPushMessage) message);
		} else if (ACTION_COMMAND_RESULT.equals(action) && message instanceof MiPushCommandMessage) {
			MiPushCommandMessage commandMessage = (MiPushCommandMessage) message;
			onCommandResult(context, commandMessage);
			if (COMMAND_REGISTER.equals(commandMessage.getCommand())) {
				onReceiveRegisterResult(context, commandMessage);
			}
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
