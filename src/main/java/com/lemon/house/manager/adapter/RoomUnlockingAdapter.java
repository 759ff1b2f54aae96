/*
 * Binds room unlocking records to list rows. Each row shows the open time formatted from epoch
 * milliseconds, the room title, and a status icon chosen from lockURL and endTime. clear and
 * addItems change the caller's list and then call notifyDataSetChanged; rows are recycled through
 * a ViewHolder kept in the view tag.
 */
package com.lemon.house.manager.adapter;

import static com.lemon.house.manager.util.AppConstants.LOGIN_ACTION;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.house.manager.R;
import com.lemon.house.manager.entity.RoomUnlockingEntity;
import com.lemon.house.manager.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomUnlockingAdapter extends BaseAdapter {

	
	private Context context;
	private List<RoomUnlockingEntity> rooms = new ArrayList<RoomUnlockingEntity>();
	private ViewHolder holder ;
	public SharedPreferences prefs = null;

	// 自定义构造方法完成对象的初始化
	public RoomUnlockingAdapter(Context context, List<RoomUnlockingEntity> entitys) {
		this.context = context;
		// The list is kept by reference, so clear and addItems change the list the caller passed
		// in.
		this.rooms = entitys;
		this.prefs = this.context.getSharedPreferences(LOGIN_ACTION, Context.MODE_PRIVATE);
		
	}

	public void clear() {
		rooms.clear();
		notifyDataSetChanged();
	}

	
	public void addItems(List<RoomUnlockingEntity> entitys) {
		if (entitys != null)
			rooms.addAll(entitys);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a new row looks up its child views; a recycled row reuses the holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_messagekefang, null);
			
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.desView = (TextView) convertView.findViewById(R.id.des);
			holder.stateView = (ImageView) convertView.findViewById(R.id.state);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// openTime must be a string of digits giving milliseconds; Long.parseLong throws
		// NumberFormatException on anything else, null included.
		holder.timeView.setText(AppUtils.formatMillisToDateTime(Long.parseLong(rooms.get(position).openTime)));
		
		holder.desView.setText(rooms.get(position).roomTitle);
		
		// A record with no lockURL gets daichulai. Otherwise endTime is compared with the clock,
		// so an endTime an hour ahead shows qingsaozhong and one already passed shows yiwancheng.
		// Every branch sets a drawable, so a recycled row never keeps a stale icon.
		if (rooms.get(position).lockURL == null) {
			holder.stateView.setImageDrawable(context.getResources().getDrawable(R.drawable.daichulai));
		} 
		else {
			long endTime=AppUtils.parseDateTimeToMillis(rooms.get(position).endTime);
			// The comparison uses the device clock, so a wrong device time moves the switch point
			// between the two icons.
			long nowTime = System.currentTimeMillis();
			if(endTime>nowTime)
			{
				holder.stateView.setImageDrawable(context.getResources().getDrawable(R.drawable.qingsaozhong));
			}else
			{
				holder.stateView.setImageDrawable(context.getResources().getDrawable(R.drawable.yiwancheng));
				
			}
		}
		
		return convertView;
	}

	

	class ViewHolder {
		TextView timeView;
		TextView desView;
		ImageView stateView;
	}

}
