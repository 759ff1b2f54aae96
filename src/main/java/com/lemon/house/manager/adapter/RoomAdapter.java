/*
 * Shows rooms as list rows with a title, bed type, an image loaded from the OSS base URL plus the
 * room's default image path, and an icon and label for the room's state. The adapter works on the
 * list handed to its constructor. clearRooms, addRooms and setRoomState change that list in place
 * and then ask the list view to redraw.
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
import com.lemon.house.manager.util.AppConstants;

import in.srain.cube.image.CubeImageView;

import java.util.ArrayList;
import java.util.List;

public class RoomAdapter extends BaseAdapter {

    private ViewHolder holder;
    private List<RoomEntity> rooms = new ArrayList<RoomEntity>();
    public SharedPreferences prefs = null;
    private Context context;

    public RoomAdapter(Context context, List<RoomEntity> rooms) {
        this.context = context;
        this.rooms = rooms;
        prefs = this.context.getSharedPreferences(AppConstants.LOGIN_ACTION, Context.MODE_PRIVATE);
    }

    public void clearRooms() {
        rooms.clear();
        notifyDataSetChanged();
    }

    /**
     * State 100 is never stored. It empties the room's check-in times and stores 3, which is drawn
     * as 清扫中 (cleaning). Any other value is stored as given. position must be a valid index into
     * the list.
     */
    public void setRoomState(int state, int position) {
        if (state == 100){
            rooms.get(position).roomInTimeEntities.clear();//清除入住时间，改为清扫中
            state = 3;
        }
        rooms.get(position).state = state;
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
    public View getView(int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_room, null);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.bedType = (TextView) view.findViewById(R.id.chuangxing);
            holder.stateText = (TextView) view.findViewById(R.id.state_txt);
            holder.image = (CubeImageView) view.findViewById(R.id.img);
            holder.stateImage = (ImageView) view.findViewById(R.id.state_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Rows are drawn from the current entity on every bind, so a setRoomState change appears
        // after notifyDataSetChanged without touching the views directly.
        holder.title.setText(rooms.get(position).title);
        holder.bedType.setText("床型信息:" + rooms.get(position).bedType);
        holder.image.loadImage(KyptApplication.noticeImageLoader, AppConstants.OSS_BASE_URL
                + rooms.get(position).defaultImage);
        //空房
        if (rooms.get(position).state == 1) {
            holder.stateImage.setImageDrawable(context.getResources().getDrawable(R.drawable.dairuzhu));
            holder.stateText.setText("空房");
        }
        // Each state check is independent. States 2 and 5 share the occupied icon and differ only
        // in their text.
        if (rooms.get(position).state == 2) {
            holder.stateImage.setImageDrawable(context.getResources().getDrawable(R.drawable.yiruzhu));
            holder.stateText.setText("已入住 ");
        }
        if (rooms.get(position).state == 5) {
            holder.stateImage.setImageDrawable(context.getResources().getDrawable(R.drawable.yiruzhu));
            holder.stateText.setText("待入住");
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
            // Type 2 is checked after every state, so a delisted room shows 已下架 whatever its
            // state.
            holder.stateImage.setImageDrawable(context.getResources().getDrawable(R.drawable.yixiajia));
            holder.stateText.setText("已下架");
        }

        return view;
    }


    /**
     * Caches the row's child views in the view tag for reuse across binds.
     */
    class ViewHolder {
        TextView title, bedType, stateText;
        ImageView stateImage;
        CubeImageView image;
    }

}
