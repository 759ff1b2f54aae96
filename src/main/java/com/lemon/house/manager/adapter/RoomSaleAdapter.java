/*
 * Shows rooms for a sale view. Each row has the title, a summary of the room's commodities in the
 * bed-type slot, the image and a sale status. The status comes from two id lists given to the
 * constructor, soldIds and onSaleIds. Both lists are public and read on every bind, so changing
 * them and redrawing updates the labels.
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
import com.lemon.house.manager.entity.RoomCommodityEntity;
import com.lemon.house.manager.entity.RoomEntity;
import com.lemon.house.manager.util.AppConstants;

import in.srain.cube.image.CubeImageView;

import java.util.ArrayList;
import java.util.List;

public class RoomSaleAdapter extends BaseAdapter {

    private ViewHolder holder;
    private List<RoomEntity> rooms = new ArrayList<RoomEntity>();
    public SharedPreferences prefs = null;
    private Context context;
    /**
     * Both lists must be non-null, because getView calls contains on each for every row. A room id
     * found in both lists shows 待售中, because that check runs second.
     */
    public List<Integer> soldIds,onSaleIds;

    public RoomSaleAdapter(Context context, List<RoomEntity> rooms, List<Integer> soldIds, List<Integer> onSaleIds) {
        this.context = context;
        this.rooms = rooms;
        prefs = this.context.getSharedPreferences(AppConstants.LOGIN_ACTION, Context.MODE_PRIVATE);
        this.soldIds = soldIds;
        this.onSaleIds = onSaleIds;
    }

    public void clearRooms() {
        rooms.clear();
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

        holder.title.setText(rooms.get(position).title);
        String content = "";
        // Each commodity adds its name, its count and 个 plus a comma. For A with count 2 and B
        // with count 1 this builds "A2个,B1个,", and the trim below leaves "A2个,B1个". With no
        // commodities, content stays empty.
        if (rooms.get(position).roomCommodityEntities != null && rooms.get(position).roomCommodityEntities.size() > 0){
            for (RoomCommodityEntity roomCommodity : rooms.get(position).roomCommodityEntities) {
                content = content + roomCommodity.comName + roomCommodity.comNum + "个,";
            }
        }
        // 去掉末尾的逗号
        if (content.length() > 0) {
            content = content.substring(0, content.length() - 1);
        }

        // The commodity summary reuses the bed-type view of the shared item_room layout.
        holder.bedType.setText(content);
        holder.image.loadImage(KyptApplication.noticeImageLoader, AppConstants.OSS_BASE_URL
                + rooms.get(position).defaultImage);
        if (soldIds.contains(rooms.get(position).id)){
            holder.stateImage.setImageDrawable(context.getResources().getDrawable(R.drawable.yiruzhu));
            holder.stateText.setText("已售");
        }
        if (onSaleIds.contains(rooms.get(position).id)){
            holder.stateImage.setImageDrawable(context.getResources().getDrawable(R.drawable.dairuzhu));
            holder.stateText.setText("待售中");
        }
        return view;
    }


    class ViewHolder {
        TextView title, bedType, stateText;
        ImageView stateImage;
        CubeImageView image;
    }
}
