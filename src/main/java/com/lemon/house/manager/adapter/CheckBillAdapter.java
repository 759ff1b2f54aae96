/*
 * Shows CheckBillEntity records in which type 1 entries are year headers and all other entries are
 * bill rows with a time, a state label and an amount. The two kinds use different layouts and no
 * view types are declared, so getView ignores the recycled view and inflates a fresh one on each
 * call, which keeps a row from reusing a layout of the other kind. The owner appends pages with
 * addItems, empties the list with clear and changes a bill's state with setBillState, and each
 * call is followed by a redraw.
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
import com.lemon.house.manager.entity.CheckBillEntity;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class CheckBillAdapter extends BaseAdapter {
	private Context context;
	private CheckBillViewHolder holder;
	private List<CheckBillEntity> items = new ArrayList<CheckBillEntity>();
	public SharedPreferences preferences = null;

	public CheckBillAdapter(Context context, List<CheckBillEntity> items) {
		this.context = context;
		this.items = items;
		preferences = context.getSharedPreferences(AppConstants.LOGIN_ACTION,
				Context.MODE_PRIVATE);
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Stores the numeric code that getView maps to a label. Codes outside 1 to 4 show the default
	 * label 未知.
	 */
	public void setBillState(int position, int state) {
		items.get(position).billState = state;
		notifyDataSetChanged();
	}

	public void addItems(List<CheckBillEntity> moreItems) {
		if (moreItems != null) {
			this.items.addAll(moreItems);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		// A new holder is built on every call and never stored in the view tag, since the view it
		// fills is always newly inflated.
		holder = new CheckBillViewHolder();
		// Type 1 rows are year headers, the others are bill rows
		if (items.get(i).type == 1) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_caiwu_year, null);
			holder.yearView = (TextView) view.findViewById(R.id.year);
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.activity_caiwu_item, null);
			holder.billTimeView = (TextView) view
					.findViewById(R.id.billTime);
            holder.billStateView = (TextView) view
					.findViewById(R.id.billState);
			holder.outMoneyView = (TextView) view
					.findViewById(R.id.outMoney);
		}

		// Header rows show createTime followed by the year character, so 2 becomes 2年.
		if (items.get(i).type == 1) {
			holder.yearView.setText(items.get(i).createTime + "年");
		} else {
            try {
                // A null billTime is replaced with an empty string before it is displayed.
                holder.billTimeView.setText(items.get(i).billTime==null?"":items.get(i).billTime);
                // The label starts as 未知 and a matching code from 1 to 4 overwrites it. The codes
                // exclude each other, so at most one test matches.
                String billStateStr="未知";

                if (items.get(i).billState==1){
                    billStateStr="未出账";
                }
                if (items.get(i).billState==2){
                    billStateStr="未确认";
                }
                if (items.get(i).billState==3){
                    billStateStr="已确认";
                }
                if (items.get(i).billState==4){
                    billStateStr="付款成功";
                }
                holder.billStateView.setText(billStateStr);
                holder.outMoneyView.setText("￥" + items.get(i).inMoney);
            }catch (Exception e){
                DebugLog.logError("position",i+"");
                e.printStackTrace();
            }

		}

		return view;
	}

	class CheckBillViewHolder {
		TextView yearView, billTimeView, billStateView, outMoneyView;
	}
}
