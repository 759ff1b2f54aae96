/*
 * Lists MerchantProfitEntity records as account entries. Each entry shows a two-way label, the
 * first ten characters of its time, a signed amount and a description. Rows recycle through a
 * holder kept in the view tag. addItems appends a page and clear empties the list, and both redraw
 * afterward. The list passed to the constructor is held by reference.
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
import com.lemon.house.manager.entity.MerchantProfitEntity;
import com.lemon.house.manager.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class MerchantProfitAdapter extends BaseAdapter {
    private Context context;
    private MerchantProfitViewHolder holder;
    private List<MerchantProfitEntity> items = new ArrayList<MerchantProfitEntity>();
    public SharedPreferences preferences = null;

    public MerchantProfitAdapter(Context context, List<MerchantProfitEntity> items) {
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
    public void addItems(List<MerchantProfitEntity> moreItems) {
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
            holder = new MerchantProfitViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_accout, null);
            holder.typeView = (TextView) view.findViewById(R.id.type);
            holder.timeView = (TextView) view.findViewById(R.id.time);
            holder.profitView = (TextView) view.findViewById(R.id.profit);
            holder.desView = (TextView) view.findViewById(R.id.des);
            view.setTag(holder);
        } else {
            holder = (MerchantProfitViewHolder) view.getTag();
        }

        // Only type 1 is labelled 收益. Every other value, not just 2, is labelled 提现.
        holder.typeView.setText(items.get(i).type == 1 ? "收益" : "提现");
        // time must have at least ten characters, or substring throws.
        holder.timeView.setText(items.get(i).time.substring(0, 10));
        // The sign follows the same test as the label, so a profit of 30 shows as +30 for type 1
        // and -30 for any other type.
        holder.profitView.setText(items.get(i).type == 1 ? "+" + items.get(i).profit : "-" + items.get(i).profit);
        holder.desView.setText(items.get(i).des);

        return view;
    }

    class MerchantProfitViewHolder {
        TextView typeView;
        TextView timeView;
        TextView profitView;
        TextView desView;
    }

}
