/*
 * Lists staff members with their name, username, phone, an optional clear control, a marker for
 * certain roles and a round avatar showing one letter. When it is built, the adapter picks a
 * preferences file based on the global user type. From that file it reads a department list stored
 * as Base64 text of a Java-serialized list. If that read fails, departments stays null. clear,
 * removeItem and addStaff change the caller's list directly, then call notifyDataSetChanged so the
 * rows are redrawn.
 */
package com.lemon.house.manager.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.entity.DepartEntity;
import com.lemon.house.manager.entity.HotelManagerEntity;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class StaffAdapter extends BaseAdapter{
	private Context context;
	private List<HotelManagerEntity> staffList = new ArrayList<HotelManagerEntity>();
	private StaffHolder holder;
	public  SharedPreferences preferences = null;  
	public  List<DepartEntity> departments;
	private String[] colors = new String[]{
			"#aad07e" , "#feb157" , "#e0494a"
	};
	
	@SuppressWarnings("unchecked")
	public StaffAdapter(Context context ,  List<HotelManagerEntity> staffList) {
		super();
		this.context = context;
		this.staffList = staffList;
		preferences = this.context.getSharedPreferences(
				AppConstants.LOGIN_ACTION, Context.MODE_PRIVATE);
		// User type 1 reads from the LOGIN_ACTION preferences file; every other value reads from
		// SETTING_ACTION.
		if (KyptApplication.userType == 1) {
			preferences = this.context.getSharedPreferences(
					AppConstants.LOGIN_ACTION, Context.MODE_PRIVATE);
		}else{
			preferences = this.context.getSharedPreferences(
					AppConstants.SETTING_ACTION, Context.MODE_PRIVATE);
		}
		
		
		// Reads the value under the key "depart", Base64-decodes it, then deserializes the bytes
		// into a List<DepartEntity>. Any exception along the way is caught and printed, which
		// leaves departments null, so getView skips the department lookup.
		try {
			byte[] base64Bytes = Base64.decode(preferences.getString("depart", null));
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			departments = (List<DepartEntity>) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void clear(){
		staffList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * position must be between 0 and size minus 1, otherwise List.remove throws
	 * IndexOutOfBoundsException.
	 */
	public void removeItem(int position){
		staffList.remove(position);
		notifyDataSetChanged();
	}

	public void addStaff(List<HotelManagerEntity> addStaff) {
		// A null list adds nothing, but the widget is still refreshed.
		if (addStaff != null) {
			staffList.addAll(addStaff);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return staffList.size();
	}

	@Override
	public Object getItem(int position) {
		return staffList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new StaffHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_staff_manager, null);

			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.departView = (TextView) convertView.findViewById(R.id.depart);
			holder.phoneView = (TextView) convertView.findViewById(R.id.phone);
			holder.imgView = (ImageView) convertView.findViewById(R.id.img);
			holder.clearView = (TextView) convertView.findViewById(R.id.clear);
			holder.zhuguanView  = (TextView) convertView.findViewById(R.id.zhuguan);
			
			convertView.setTag(holder);
		} else {
			holder = (StaffHolder) convertView.getTag();
		}
		
		holder.nameView.setText(staffList.get(position).reserveName);
		
		// Compares the row's depId with each department id and sets the text for every department
		// that matches.
		if (departments != null) {
			for (int i = 0; i < departments.size(); i++) {
				if (staffList.get(position).depId == departments.get(i).id) {
					holder.departView.setText(departments.get(i).name);
				}
			}
		}
		
		// A null or empty userName shows the placeholder text; otherwise the text is the label
		// followed by the username.
		if (staffList.get(position).userName != null && !staffList.get(position).userName.equals("")) {
			holder.departView.setText("用户名:" + staffList.get(position).userName);
		}else{
			holder.departView.setText("暂无用户名");
		}
		
		
		holder.phoneView.setText("手机号:" + staffList.get(position).phone);
		
		// Only flag 1 shows the clear view. Both branches are needed because a recycled row keeps
		// the visibility it had before.
		if (staffList.get(position).flag == 1) {
			holder.clearView.setVisibility(View.VISIBLE);
		}else{
			holder.clearView.setVisibility(View.GONE);
		}
		
		// The role marker shows only when isdefault is 2, 3 or 5, and is hidden for every other
		// value.
		if (staffList.get(position).isdefault == 2 || staffList.get(position).isdefault == 3 || staffList.get(position).isdefault == 5) {
			holder.zhuguanView.setVisibility(View.VISIBLE);
		}else{
			holder.zhuguanView.setVisibility(View.GONE);
		}
		// The avatar letter is the last character of reserveName, so the name "ABC" gives "C",
		// drawn on a round badge in #aad07e. reserveName must not be empty: length() - 1 would
		// then be -1 and substring would throw.
		TextDrawable drawable = TextDrawable.builder().buildRound(staffList.get(position).reserveName.substring(staffList.get(position).reserveName.length() - 1), Color.parseColor("#aad07e"));
		
		holder.imgView.setImageDrawable(drawable);

		return convertView;
	}

	class StaffHolder {
		ImageView imgView;
		TextView nameView;
		TextView departView;
		TextView phoneView;
		TextView clearView;
		TextView zhuguanView;
	}

}
