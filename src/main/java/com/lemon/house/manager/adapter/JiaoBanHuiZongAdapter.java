/*
 * Shows one row per JiaoBanHuiZongEntity with a name, a two-line text of count and amount, and a
 * round badge drawn from the name's first character. Rows recycle through a holder kept in the
 * view tag, while the badge drawable is rebuilt on every bind. addItems appends entries and
 * redraws. The list passed to the constructor is held by reference.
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
import com.lemon.house.manager.entity.JiaoBanHuiZongEntity;
import com.lemon.house.manager.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class JiaoBanHuiZongAdapter extends BaseAdapter {
    private Context context;
    private JiaoBanHuiZongViewHolder holder;
    private List<JiaoBanHuiZongEntity> items = new ArrayList<JiaoBanHuiZongEntity>();
    public SharedPreferences preferences = null;

    public JiaoBanHuiZongAdapter(Context context, List<JiaoBanHuiZongEntity> items) {
        this.context = context;
        this.items = items;
        preferences = this.context.getSharedPreferences(AppConstants.LOGIN_ACTION, Context.MODE_PRIVATE);
    }

    /**
     * A null page appends nothing but still redraws.
     */
    public void addItems(List<JiaoBanHuiZongEntity> moreItems) {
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
            holder = new JiaoBanHuiZongViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_jiaoban, null);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.shuView = (TextView) view.findViewById(R.id.shu);
            holder.imageView = (ImageView) view.findViewById(R.id.img);
            view.setTag(holder);
        } else {
            holder = (JiaoBanHuiZongViewHolder) view.getTag();
        }

        // name must be non-null and non-empty, because besides being shown here its first
        // character is cut out for the badge below.
        holder.nameView.setText(items.get(i).name);
        // The text is built on two lines: shu followed by 单, then ￥ and peice. For shu 3 and peice
        // 120 it reads 3单, then ￥120 on the next line.
        holder.shuView.setText(items.get(i).shu + "单\n￥" + items.get(i).peice);
        // Drawable showing the first character of the name
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(items.get(i).name.substring(0, 1), Color.parseColor("#aad07e"));

        // The badge color is a single fixed value, so rows differ only in the letter drawn.
        holder.imageView.setImageDrawable(drawable);


        return view;
    }

    class JiaoBanHuiZongViewHolder {
        TextView nameView;
        TextView shuView;
        ImageView imageView;
    }

}
