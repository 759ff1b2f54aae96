/*
 * Shows rooms as rows with a title, bed type and a remote image, reusing row views through a
 * holder stored in the view tag. The adapter works on the caller's list directly: clear and
 * addRooms change that list and then refresh the widget. getView depends on the shared notice
 * image loader that the application sets up when it starts.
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

public class RoomAdapter2 extends BaseAdapter {

	private List<RoomEntity> rooms = new ArrayList<RoomEntity>();
	private Context context;
	private RoomHolder holder;
	public SharedPreferences preferences = null;

	public RoomAdapter2(Context context, List<RoomEntity> rooms) {
		super();
		this.context = context;
		this.rooms = rooms;
		preferences = this.context.getSharedPreferences(
				AppConstants.LOGIN_ACTION, Context.MODE_PRIVATE);
	}

	/**
	 * Empties the caller's own list, because the adapter holds it by reference rather than a copy.
	 */
	public void clear() {
		rooms.clear();
		notifyDataSetChanged();
	}

	public void addRooms(List<RoomEntity> moreRooms) {
		// A null argument adds nothing, but the widget is still told to refresh.
		if (moreRooms != null) {
			rooms.addAll(moreRooms);
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new RoomHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_room, null);

			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.bedTypeView = (TextView) convertView
					.findViewById(R.id.chuangxing);
			holder.stateTextView = (TextView) convertView
					.findViewById(R.id.state_txt);
			holder.imageView = (CubeImageView) convertView
					.findViewById(R.id.img);
			holder.stateImageView = (ImageView) convertView
					.findViewById(R.id.state_img);
			convertView.setTag(holder);
		} else {
			holder = (RoomHolder) convertView.getTag();
		}
		holder.titleView.setText(rooms.get(position).title);
		
		holder.bedTypeView.setText("床型信息:" + rooms.get(position).bedType);

		// The image URL is OSS_BASE_URL followed by the room's defaultImage path. It loads through
		// KyptApplication.noticeImageLoader, which is null until KyptApplication.onCreate has run.
		holder.imageView.loadImage(KyptApplication.noticeImageLoader,
				AppConstants.OSS_BASE_URL + rooms.get(position).defaultImage);

		// The state icon and state text are hidden on every row, whatever the room data, so a
		// recycled row never shows an old state.
		holder.stateImageView.setVisibility(View.GONE);
		holder.stateTextView.setVisibility(View.GONE);

		return convertView;
	}

	class RoomHolder {
		TextView titleView;
		TextView bedTypeView;
		TextView stateTextView;
		CubeImageView imageView;
		ImageView stateImageView;
	}
}
