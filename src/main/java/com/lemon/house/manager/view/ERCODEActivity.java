/*
 * Turns the pushed intent extras into the inherited orderEntity that DetailUnLookingActivity
 * displays, and picks the screen title from the push type. readExtras() fills orderEntity (and,
 * for cleaning, type) from the intent, and getTitleText() labels the screen from the same pushType
 * field. Any pushtype other than "ruzhu", including a missing one, takes the cleaning path.
 */
package com.lemon.house.manager.view;

import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.entity.RoomEntity;
import com.lemon.house.manager.entity.RoomUnlockingEntity;
import com.lemon.house.manager.response.OrderResponse;
import com.lemon.house.manager.response.RoomUnlockingResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Door code for a pushed request (PushXiaoMiMessageReceiver). Extras: "pushtype" "qingsao" with
 * "data" RoomUnlockingResponse (a cleaning request: the code runs from now for 30 minutes), or
 * "ruzhu" with "data" OrderResponse (a check-in: the order with its room's lock fields, for its
 * stay). Shown as DetailUnLookingActivity shows a code.
 */
public class ERCODEActivity extends DetailUnLookingActivity {

	private String pushType;

	@Override
	protected void readExtras() {
		pushType = getIntent().getStringExtra("pushtype");
		// Only the exact string "ruzhu" selects check-in; the constant comes first, so a missing
		// extra gives false rather than a call on null.
		if ("ruzhu".equals(pushType)) {
			OrderResponse response = (OrderResponse) getIntent().getSerializableExtra("data");
			orderEntity = response.data;
		} else {
			RoomUnlockingResponse response = (RoomUnlockingResponse) getIntent()
					.getSerializableExtra("data");
			RoomUnlockingEntity entity = response.data;
			// A cleaning request carries no order, so one is built here: its id is the request's
			// id, and its room gets only the number and lock fields the request supplies.
			orderEntity = new OrderEntity();
			orderEntity.id = entity.id;
			orderEntity.roomId = entity.roomId;
			orderEntity.roomNo = entity.roomNo;
			RoomEntity room = new RoomEntity();
			room.id = entity.roomId;
			room.roomNo = entity.roomNo;
			room.lockBuilding = entity.lockBuilding;
			room.lockColony = entity.lockColony;
			room.lockFloor = entity.lockFloor;
			orderEntity.roomEntity = room;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// One reading of the clock feeds both ends, so the window is exactly 30 * 60 * 1000 =
			// 1,800,000 ms; a request handled at 10:00:00 gets inTime 10:00:00 and outTime
			// 10:30:00.
			long current = System.currentTimeMillis();
			orderEntity.inTime = format.format(new Date(current));
			orderEntity.outTime = format.format(new Date(current + 30 * 60 * 1000));
			// Set only on the cleaning path; the check-in path leaves type at whatever the parent
			// holds.
			type = 1;
		}
	}

	@Override
	protected String getTitleText() {
		// Follows the same test as readExtras(), so the title always matches the branch that built
		// orderEntity.
		return "ruzhu".equals(pushType) ? "入住二维码" : "清扫二维码";
	}
}
