/*
 * Lists MerchantCommodityEntity records with a name, a quantity and a sentence describing how the
 * return is paid out, chosen by the entry's type. Rows recycle through a holder kept in the view
 * tag. addItems appends a page and clear empties the list, and each call redraws. The list passed
 * to the constructor is held by reference.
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

public class MerchantCommodityAdapter extends BaseAdapter {
    private Context context;
    private MerchantCommodityViewHolder holder;
    private List<MerchantCommodityEntity> items = new ArrayList<MerchantCommodityEntity>();
    public SharedPreferences preferences = null;

    public MerchantCommodityAdapter(Context context, List<MerchantCommodityEntity> items) {
        this.context = context;
        this.items = items;
        preferences = this.context.getSharedPreferences(AppConstants.LOGIN_ACTION, Context.MODE_PRIVATE);
    }


    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * A null page appends nothing but still redraws.
     */
    public void addItems(List<MerchantCommodityEntity> moreItems) {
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
        if (view == null) {
            holder = new MerchantCommodityViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_commodity, null);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.numView = (TextView) view.findViewById(R.id.num);
            holder.profitView = (TextView) view.findViewById(R.id.profit);
            view.setTag(holder);
        } else {
            holder = (MerchantCommodityViewHolder) view.getTag();
        }

        holder.nameView.setText(items.get(i).name);
        // The quantity is prefixed with the label 数量：.
        holder.numView.setText("数量：" + items.get(i).num);
        // The three assignments act as a chain: each later line replaces the text only when its
        // own type matches, otherwise it keeps the earlier result. Type 1 reads allDay and
        // yifanDay, while types 2 and 3 read allPrice and yifanPrice. For type 3 with allPrice
        // 100, yifanPrice 40 and profit 5 the text is 按订单返，共100元，已返40元，每单固定收益5元.
        String profitString = items.get(i).type == 1 ? "按天返，共" + items.get(i).allDay + "天，已返" + items.get(i).yifanDay + "天，每天固定收益" + items.get(i).profit + "元" : "";
        profitString = items.get(i).type == 2 ? "按总金额返，共" + items.get(i).allPrice + "元，已返" + items.get(i).yifanPrice + "元，每天固定收益" + items.get(i).profit + "元" : profitString;
        profitString = items.get(i).type == 3 ? "按订单返，共" + items.get(i).allPrice + "元，已返" + items.get(i).yifanPrice + "元，每单固定收益" + items.get(i).profit + "元" : profitString;
        // A type other than 1, 2 or 3 leaves this text empty.
        holder.profitView.setText(profitString);

        return view;
    }

    class MerchantCommodityViewHolder {
        TextView nameView;
        TextView numView;
        TextView profitView;
    }

}
