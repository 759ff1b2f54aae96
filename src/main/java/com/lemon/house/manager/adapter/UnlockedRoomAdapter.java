/*
 * Lists door unlock records. Each row shows the room title, who unlocked it, the unlock time and
 * the period the lock code was valid. Records come from the list given to the constructor, which
 * clearRooms and addRooms change in place before the list redraws.
 */
package com.lemon.house.manager.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lemon.house.manager.R;
import com.lemon.house.manager.entity.RoomUnlockingEntity;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class UnlockedRoomAdapter extends BaseAdapter {

    private ViewHolder holder;
    private List<RoomUnlockingEntity> rooms = new ArrayList<RoomUnlockingEntity>();
    public SharedPreferences prefs = null;
    private Context context;

    public UnlockedRoomAdapter(Context context, List<RoomUnlockingEntity> rooms) {
        this.context = context;
        this.rooms = rooms;
        prefs = this.context.getSharedPreferences(AppConstants.LOGIN_ACTION, Context.MODE_PRIVATE);
    }

    public void clearRooms() {
        rooms.clear();
        notifyDataSetChanged();
    }

    public void addRooms(List<RoomUnlockingEntity> rooms) {
        if (rooms != null){
            this.rooms.addAll(rooms);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int i) {
        return rooms.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_unlookroom, null);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.type = (TextView) view.findViewById(R.id.type);
            holder.openTime = (TextView) view.findViewById(R.id.opentime);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A record in state 1 is shown as 入住 (check-in). Any other state is shown as 管理员
        // (administrator).
        String type = "管理员";
        if (rooms.get(position).state == 1){
            type = "入住";
        }
        holder.type.setText(type);
        // openTime holds milliseconds as text. Long.parseLong throws NumberFormatException on text
        // that is not a whole number, such as a formatted date.
        holder.openTime.setText("开锁时间："+AppUtils.formatMillisToDateTime(Long.parseLong(rooms.get(position).openTime)));
        holder.title.setText(rooms.get(position).roomTitle);
        // startTime and endTime must hold at least 16 characters. The characters at indices 5
        // through 15, "MM-dd HH:mm", are shown.
        holder.time.setText("锁码有效时间："+rooms.get(position).startTime.substring(5,16)+"到"+rooms.get(position).endTime.substring(5,16));

        return view;
    }


    /**
     * Caches the row's text views in the view tag for reuse across binds.
     */
    class ViewHolder {
        TextView title, time, type, openTime;
    }

}
