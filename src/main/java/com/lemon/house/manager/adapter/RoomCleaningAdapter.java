/*
 * Shows rooms for cleaning management. Each row has a title, bed type, image, a state icon and
 * label, and a cleaner line that either names the room head or prompts to set one. Tapping the
 * cleaner line hands the room and its position to the OnRoomClickListener registered through
 * setOnRoomClickListener. The host can then write the chosen name back with setRoomHead, which
 * redraws the list. A room in state 1 is shown as awaiting check-in when one of its check-in dates
 * is today, otherwise as vacant.
 */
package com.lemon.house.manager.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.entity.RoomEntity;
import com.lemon.house.manager.entity.RoomInTimeEntity;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;

import in.srain.cube.image.CubeImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RoomCleaningAdapter extends BaseAdapter {

    private ViewHolder holder;
    private List<RoomEntity> rooms = new ArrayList<RoomEntity>();
    public SharedPreferences prefs = null;
    private Context context;
    /**
     * Must be set before any cleaner line is tapped, because the click handler calls it directly.
     */
    OnRoomClickListener listener;

    public RoomCleaningAdapter(Context context, List<RoomEntity> rooms) {
        this.context = context;
        this.rooms = rooms;
        prefs = this.context.getSharedPreferences(AppConstants.LOGIN_ACTION, Context.MODE_PRIVATE);
    }

    public void clearRooms() {
        rooms.clear();
        notifyDataSetChanged();
    }

    /**
     * State 100 empties the room's check-in times and is stored as 3 (cleaning). Any other state
     * is stored unchanged before the redraw.
     */
    public void setRoomState(int state, int position) {
        if (state == 100){
            rooms.get(position).roomInTimeEntities.clear();//清除入住时间，改为清扫中
            state = 3;
        }
        rooms.get(position).state = state;
        notifyDataSetChanged();
    }

    public void setOnRoomClickListener(OnRoomClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the name on the room entity at position and redraws. An empty string or null brings
     * back the 去设置清扫人员 prompt.
     */
    public void setRoomHead(String headName, int position) {
        rooms.get(position).roomHead = headName;
        notifyDataSetChanged();
    }

    public void addRooms(List<RoomEntity> rooms) {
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
    public View getView(final int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_roomkefang, null);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.bedType = (TextView) view.findViewById(R.id.chuangxing);
            holder.stateText = (TextView) view.findViewById(R.id.state_txt);
            holder.image = (CubeImageView) view.findViewById(R.id.img);
            holder.stateImage = (ImageView) view.findViewById(R.id.state_img);
            holder.cleanerText = (TextView) view.findViewById(R.id.qingsao);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.title.setText(rooms.get(position).title);
        // A null and an empty name are both treated as no cleaner set.
        if (rooms.get(position).roomHead == null || rooms.get(position).roomHead.equals("")){
            holder.cleanerText.setText("去设置清扫人员");
        }else {
            holder.cleanerText.setText("清扫人:" + rooms.get(position).roomHead);
        }

        holder.bedType.setText("床型信息:" + rooms.get(position).bedType);
        holder.image.loadImage(KyptApplication.noticeImageLoader, AppConstants.OSS_BASE_URL
                + rooms.get(position).defaultImage);
        //空房
        if (rooms.get(position).state == 1) {
            //根据是否有入住信息判断为空房还是待入住
            if (rooms.get(position).roomInTimeEntities == null) {
                // A missing list is replaced with an empty one on the entity itself, so this and
                // later binds can loop over it.
                rooms.get(position).roomInTimeEntities = new ArrayList<RoomInTimeEntity>();
            }
            // Both sides go through parseDateToMillis, so days are compared in the same form. A
            // check-in date equal to today's yyyy-MM-dd date shows 待入住. Any other list, including
            // an empty one, shows 空房.
            List<Long> timeList = new ArrayList<Long>();
            for (RoomInTimeEntity inTimeEntity : rooms.get(position).roomInTimeEntities) {
                timeList.add(AppUtils.parseDateToMillis(inTimeEntity.inTime));
            }
            if (timeList.contains(AppUtils.parseDateToMillis(new SimpleDateFormat("yyyy-MM-dd").format(new Date())))) {
                holder.stateImage.setImageDrawable(context.getResources().getDrawable(R.drawable.yiruzhu));
                holder.stateText.setText("待入住");
            } else {
                holder.stateImage.setImageDrawable(context.getResources().getDrawable(R.drawable.dairuzhu));
                holder.stateText.setText("空房");
            }
        }
        if (rooms.get(position).state == 2) {
            holder.stateImage.setImageDrawable(context.getResources().getDrawable(R.drawable.yiruzhu));
            holder.stateText.setText("已入住 ");
        }
        if (rooms.get(position).state == 3) {
            holder.stateImage.setImageDrawable(context.getResources().getDrawable(R.drawable.dasao));
            holder.stateText.setText("清扫中");
        }

        if (rooms.get(position).state == 4) {
            holder.stateImage.setImageDrawable(context.getResources().getDrawable(R.drawable.weixiu));
            holder.stateText.setText("维修中");
        }

        //已下架
        if (rooms.get(position).type == 2) {
            // Type 2 is checked last, so a delisted room shows 已下架 whatever its state.
            holder.stateImage.setImageDrawable(context.getResources().getDrawable(R.drawable.yixiajia));
            holder.stateText.setText("已下架");
        }
        // Set on every bind so the handler passes this row's position, not the one the recycled
        // view showed before.
        holder.cleanerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRoomClick(rooms.get(position), position);
            }
        });

        return view;
    }


    class ViewHolder {
        TextView title, bedType, stateText,cleanerText;
        ImageView stateImage;
        CubeImageView image;
    }

    /**
     * Implemented by the host to react to a tap on a room's cleaner line. position is the row
     * index that setRoomHead and setRoomState expect.
     */
    public interface OnRoomClickListener{
        void onRoomClick(RoomEntity room, int position);
    }
}
