/*
 * Binds a list of merchant commodity entries to list rows and reuses each row through a holder
 * kept in the view's tag. The constructor keeps the caller's list and a display mode. getView
 * inflates item_shanghu_home only when no recycled view is given, then fills in the name, quantity
 * and earned amount. The mode decides whether the two remaining lines show a per-day return text
 * with projected earnings or a per-order text with an order count.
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
import com.lemon.house.manager.entity.MerchantCommodityEntity;
import com.lemon.house.manager.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class MerchantCommodityAdapter2 extends BaseAdapter {
	private Context context;
	private List<MerchantCommodityEntity> commodities = new ArrayList<MerchantCommodityEntity>();
	private MerchantCommodityHolder holder;
	public  SharedPreferences preferences = null;  
	private int displayType;
	
	public MerchantCommodityAdapter2(Context context,
			List<MerchantCommodityEntity> commodities , int displayType) {
		super();
		this.context = context;
		this.commodities = commodities;
		preferences = this.context.getSharedPreferences(
				AppConstants.LOGIN_ACTION, Context.MODE_PRIVATE);
		this.displayType = displayType;
	}

	@Override
	public int getCount() {
		return commodities.size();
	}

	@Override
	public Object getItem(int position) {
		return commodities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Using the position as the id means ids shift whenever entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder field is shared by every row and replaced on each call, so it is only valid
		// inside the current getView.
		if (convertView == null) {
			holder = new MerchantCommodityHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shanghu_home, null);

			holder.nameView = (TextView) convertView.findViewById(R.id.mc_name);
			holder.numView = (TextView) convertView.findViewById(R.id.mc_num);
			holder.yifanPriceView = (TextView) convertView.findViewById(R.id.yifanPrice);
			holder.allPriceView = (TextView) convertView.findViewById(R.id.allPrice);
			holder.profitView = (TextView) convertView.findViewById(R.id.profit);

			convertView.setTag(holder);
		}else{
			holder = (MerchantCommodityHolder) convertView.getTag();
		}
		
				
		// Only displayType 1 takes the per-day branch; 0 or any other value shows the per-order
		// texts. Both branches set the same two views, so a recycled row never keeps text from the
		// other mode.
		if (displayType == 1) {
			holder.profitView.setText("按天返，共" + commodities.get(position).allDay + "天，已反还" + commodities.get(position).yifanDay + "天，单件每天固定收益" + commodities.get(position).profit + "元");
			holder.allPriceView.setText("预计收益：" + commodities.get(position).allPrice);
		}else{
			holder.profitView.setText("按订单返，单件每单固定收益" + commodities.get(position).profit + "元");
			holder.allPriceView.setText("订单数：" + commodities.get(position).orderNum);
		}
		
		holder.nameView.setText(commodities.get(position).name);
		holder.numView.setText("数量：" + commodities.get(position).num);
		holder.yifanPriceView.setText("已收益：" + commodities.get(position).yifanPrice);
		
		return convertView;
	}

	class MerchantCommodityHolder {
		TextView nameView;
		TextView numView;
		TextView yifanPriceView;
		TextView allPriceView;
		TextView profitView;
	}
}
