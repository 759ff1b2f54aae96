/*
 * Lists HotelProfitEntity records as account entries. Each entry shows a label derived from type
 * and state, the first ten characters of its time, a signed amount and a description. Rows recycle
 * through a holder kept in the view tag. addItems appends a page and clear empties the list, and
 * both redraw afterward. The list passed to the constructor is held by reference.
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
import com.lemon.house.manager.entity.HotelProfitEntity;
import com.lemon.house.manager.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class HotelProfitAdapter extends BaseAdapter {
    private Context context;
    private HotelProfitViewHolder holder;
    private List<HotelProfitEntity> items = new ArrayList<HotelProfitEntity>();
    public SharedPreferences preferences = null;

    public HotelProfitAdapter(Context context, List<HotelProfitEntity> items) {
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
    public void addItems(List<HotelProfitEntity> moreItems) {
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
            holder = new HotelProfitViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_accout, null);
            holder.typeView = (TextView) view.findViewById(R.id.type);
            holder.timeView = (TextView) view.findViewById(R.id.time);
            holder.profitView = (TextView) view.findViewById(R.id.profit);
            holder.desView = (TextView) view.findViewById(R.id.des);
            view.setTag(holder);
        } else {
            holder = (HotelProfitViewHolder) view.getTag();
        }

        // Type 1 gives 收益, type 2 with state 3 gives 提现, and type 2 with any other state gives 退款.
        // Any other type keeps the empty string, so its label is blank.
        String typeString = "";
        if (items.get(i).type == 1) {
            typeString = "收益";
        } else if (items.get(i).type == 2 && items.get(i).state == 3) {
            typeString = "提现";
        } else if (items.get(i).type == 2 && items.get(i).state != 3) {
            typeString = "退款";
        }
        holder.typeView.setText(typeString);
        // time must have at least ten characters, or substring throws.
        holder.timeView.setText(items.get(i).time.substring(0, 10));
        // Only type 1 gets a plus sign, and every other type gets a minus. A profit of 50 shows as
        // +50 for type 1 and -50 for type 2.
        holder.profitView.setText(items.get(i).type == 1 ? "+" + items.get(i).profit : "-" + items.get(i).profit);
        holder.desView.setText(items.get(i).des);
        return view;
    }

    class HotelProfitViewHolder {
        TextView typeView;
        TextView timeView;
        TextView profitView;
        TextView desView;
    }

}
