/*
 * Lists SuccessorEntity records with a name, an amount, a shortened work period and a cash total.
 * Rows recycle through a holder kept in the view tag. addItems appends a page and clear empties
 * the list, and each call redraws. The list passed to the constructor is held by reference, so
 * clear empties the caller's list too.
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
import com.lemon.house.manager.entity.SuccessorEntity;
import com.lemon.house.manager.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class SuccessorAdapter extends BaseAdapter {
    private Context context;
    private SuccessorViewHolder holder;
    private List<SuccessorEntity> items = new ArrayList<SuccessorEntity>();
    public SharedPreferences preferences = null;

    public SuccessorAdapter(Context context, List<SuccessorEntity> items) {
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
    public void addItems(List<SuccessorEntity> moreItems) {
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
            holder = new SuccessorViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_jiaobanhistory, null);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.totalPriceView = (TextView) view.findViewById(R.id.totalPrice);
            holder.workTimeView = (TextView) view.findViewById(R.id.workTime);
            holder.cashView = (TextView) view.findViewById(R.id.xianjin);
            view.setTag(holder);
        } else {
            holder = (SuccessorViewHolder) view.getTag();
        }

        // Concatenating with an empty string makes a null name show as the text null.
        holder.nameView.setText("" + items.get(i).name);
        holder.totalPriceView.setText("金额：￥" + items.get(i).appMoney);
        // When workTime is null the period text stays empty.
        String workTimeStr = "";
        if (items.get(i).workTime != null) {
            // workTime must split on 至 into at least two parts, and each part needs at least five
            // characters. The text is rebuilt from the two parts with their first five characters
            // dropped, so abcdeXYZ至abcdeUVW becomes XYZ至UVW.
            String[] workTimeArray = items.get(i).workTime.split("至");
            workTimeStr = workTimeArray[0].substring(5) + "至" + workTimeArray[1].substring(5);
        }
        holder.workTimeView.setText(workTimeStr);
        // The cash line uses managerMoney, while the amount line above uses appMoney.
        holder.cashView.setText("现金总额:￥" + items.get(i).managerMoney);
        return view;
    }

    class SuccessorViewHolder {
        TextView nameView;
        TextView totalPriceView;
        TextView workTimeView;
        TextView cashView;
    }

}
