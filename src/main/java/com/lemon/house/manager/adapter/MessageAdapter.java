/*
 * Feeds a list view with message rows. The constructor keeps the caller's list, clear,
 * setItemState and addItems change that list and then call notifyDataSetChanged, and getView binds
 * each entry's time, description and state into a recycled row. Rows carry a ViewHolder in their
 * tag, so getView must reset every view it touches.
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
import com.lemon.house.manager.entity.MessageEntity;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	
	private Context context;
	private List<MessageEntity> messages = new ArrayList<MessageEntity>();
	
	

	private ViewHolder holder ;
	public SharedPreferences prefs = null;

	// 自定义构造方法完成对象的初始化
	public MessageAdapter(Context context, List<MessageEntity> entitys) {
		this.context = context;
		// The list is kept by reference, not copied, so clear, setItemState and addItems also
		// change the list the caller passed in.
		this.messages = entitys;
		this.prefs = this.context.getSharedPreferences(LOGIN_ACTION, Context.MODE_PRIVATE);
		
	}

	public void clear() {
		messages.clear();
		notifyDataSetChanged();
	}

	public void setItemState(int state, int position) {
		// position must be a valid index; the entity is changed in place and every row is redrawn.
		messages.get(position).state = state;
		notifyDataSetChanged();
	}

	public void addItems(List<MessageEntity> entitys) {
		if (entitys != null)
			messages.addAll(entitys);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a freshly inflated row looks up its child views; a recycled row reuses the holder
		// saved in its tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_message, null);
			
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.desView = (TextView) convertView.findViewById(R.id.des);
			holder.stateView = (ImageView) convertView.findViewById(R.id.state);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Drops the last two characters of time, so a 21-character value shows its first 19; a
		// value shorter than two characters throws.
		holder.timeView.setText(messages.get(position).time.substring(0, messages.get(position).time.length()-2));
		
		holder.desView.setText(messages.get(position).des);
		
		// Both branches are needed because a recycled row may still show the icon left by an
		// earlier item.
		if (messages.get(position).state == 1) {
			holder.stateView.setVisibility(View.VISIBLE);
		} else {
			holder.stateView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	

	class ViewHolder {
		TextView timeView;
		TextView desView;
		ImageView stateView;
	}

}
