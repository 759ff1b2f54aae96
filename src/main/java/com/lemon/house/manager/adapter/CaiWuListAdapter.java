/*
 * Shows one row per CaiWuListEntity: the weekday computed from the entry's order date, a shortened
 * date, the order count and a price sum. The adapter keeps the caller's list by reference and has
 * no add or clear methods, so the owner edits that list and then asks the adapter to redraw. Rows
 * are recycled through a view holder stored in each view's tag.
 */
package com.lemon.house.manager.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.house.manager.R;
import com.lemon.house.manager.entity.CaiWuListEntity;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class CaiWuListAdapter extends BaseAdapter {
    private Context context;
    private CaiWuListViewHolder holder;
    private List<CaiWuListEntity> items = new ArrayList<CaiWuListEntity>();
    public SharedPreferences preferences = null;
    /**
     * Selects which sum the price column shows: 1 shows originalPriceSum, and any other value
     * shows priceSum.
     */
    public int priceMode = 0;

    public CaiWuListAdapter(Context context, List<CaiWuListEntity> items, int priceMode) {
        this.context = context;
        this.items = items;
        this.priceMode = priceMode;
        preferences = this.context.getSharedPreferences(AppConstants.LOGIN_ACTION, Context.MODE_PRIVATE);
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
        // The id is the position itself, so ids shift whenever rows are inserted or removed ahead
        // of a row.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A null view means there is nothing to recycle, so the layout is inflated, its views are
        // looked up once and the holder is kept in the tag; otherwise the tag already holds the
        // holder from that earlier inflation.
        if (view == null) {
            holder = new CaiWuListViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_hotel_baobiao, null);
            holder.weekView = (TextView) view.findViewById(R.id.week);
            holder.dateView = (TextView) view.findViewById(R.id.yueri);
            holder.orderCountView = (TextView) view.findViewById(R.id.no_order);
            holder.priceView = (TextView) view.findViewById(R.id.no_order1);
            holder.layoutView = (LinearLayout) view.findViewById(R.id.lay);
            view.setTag(holder);
        } else {
            holder = (CaiWuListViewHolder) view.getTag();
        }

        holder.weekView.setText(DateUtil.getWeekDay(items.get(i).orderDate));
        // Drops the first five characters of orderDate, so the string must be at least five
        // characters long or substring throws.
        holder.dateView.setText(items.get(i).orderDate.substring(5));
        // The count is shown followed by the unit character 间, so a count of 4 reads 4间.
        holder.orderCountView.setText(items.get(i).orderCount + "间");
        if (priceMode == 1) {
            holder.priceView.setText("￥" + items.get(i).originalPriceSum);
        } else {
            holder.priceView.setText("￥" + items.get(i).priceSum);
        }
        return view;
    }

    class CaiWuListViewHolder {
        TextView weekView;
        TextView dateView;
        TextView orderCountView;
        TextView priceView;
        LinearLayout layoutView;
    }
}
