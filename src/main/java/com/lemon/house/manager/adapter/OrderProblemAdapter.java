/*
 * Lists problem orders for a manager, one row per order, with its room title, order time, source
 * channel, state text, stay dates and any problem report. The constructor reads a cached
 * third-party list from shared preferences. addOrders supplies the orders to append and the
 * problem records that getView matches to each row by orderId. Each row's checkbox edits two
 * public comma-terminated strings, selectedIds and selectedOrderNos, which the hosting screen can
 * read after the user picks rows. Tapping the contact line opens the dialer with the order's
 * reserve phone number.
 */
package com.lemon.house.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lemon.house.manager.R;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.entity.ProblemOrderEntity;
import com.lemon.house.manager.entity.ThirddealsEntity;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class OrderProblemAdapter extends BaseAdapter {

    /**
     * Reassigned on every getView call, so it refers only to the row being bound during that call.
     * The listeners below read the order through the captured position, not through this field.
     */
    private ViewHolder holder;
    /**
     * Replaced by the list given to the constructor, so clearOrders and addOrders change the
     * caller's list in place.
     */
    private List<OrderEntity> orders = new ArrayList<OrderEntity>();
    private Context context;
    public SharedPreferences prefs = null;
    /**
     * Checking a row appends its id and a comma, so checking ids 12 and 34 gives "12,34,".
     * Unchecking removes that whole "id," entry again. selectedOrderNos follows the same pattern with
     * order numbers.
     */
    public String selectedIds = "";
    public String selectedOrderNos = "";
    List<ThirddealsEntity> thirdDeals;
    /**
     * Set only by addOrders. getView loops over it for every row, so addOrders must run with a
     * non-null list before the first row is bound.
     */
    List<ProblemOrderEntity> problemOrders;

    public OrderProblemAdapter(Context context, List<OrderEntity> orders) {
        this.context = context;
        this.orders = orders;
        prefs = this.context.getSharedPreferences(AppConstants.LOGIN_ACTION, Context.MODE_PRIVATE);
        // The third-party list is stored under "thirddeals" as a Base64 string of a serialized
        // List. Any failure, such as a missing key or bad data, is only printed, and thirdDeals
        // then stays null, so rows name only the platform and WeChat.
        try {// 反持久化
            String thirdDealsString = prefs.getString("thirddeals", null);
            byte[] base64Bytes = Base64.decode(thirdDealsString);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            thirdDeals = (List<ThirddealsEntity>) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearOrders() {
        orders.clear();
        notifyDataSetChanged();
    }

    /**
     * Orders are appended while problem records are replaced outright. A row already shown only
     * keeps its problem text if its record is also in the latest problem list.
     */
    public void addOrders(List<OrderEntity> orders,List<ProblemOrderEntity> problemOrders) {
        this.problemOrders = problemOrders;
        if (orders != null){
            this.orders.addAll(orders);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int i) {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_order_problem, null);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.orderNo = (TextView) view.findViewById(R.id.orderNo);
            holder.state = (TextView) view.findViewById(R.id.state);
            holder.inTime = (TextView) view.findViewById(R.id.inTime);
            holder.outTime = (TextView) view.findViewById(R.id.outTime);
            holder.linkMan = (TextView) view.findViewById(R.id.linkMan);
            holder.thirdDealsName = (TextView) view.findViewById(R.id.thirddeals);
            holder.checkBox = (CheckBox) view.findViewById(R.id.check);
            holder.orderTime = (TextView) view.findViewById(R.id.orderTime);

            holder.handleTypeName = (TextView) view.findViewById(R.id.handleTypeName);
            holder.handleContent = (TextView) view.findViewById(R.id.handleContent);
            holder.reportContent = (TextView) view.findViewById(R.id.reportContent);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.title.setText(orders.get(position).roomEntity.title);
        holder.orderTime.setText(orders.get(position).time);


        //隐藏问题显示
        holder.handleTypeName.setVisibility(View.GONE);
        holder.handleContent.setVisibility(View.GONE);
        holder.reportContent.setVisibility(View.GONE);
        holder.thirdDealsName.setVisibility(View.GONE);

        //匹配第三方
        for (int i = 0; thirdDeals != null && i < thirdDeals.size(); i++) {
            // The first cached entry whose thirdId equals the order's sets the label, and the loop
            // stops there.
            if (thirdDeals.get(i).thirdId == orders.get(position).thirdId) {
                holder.thirdDealsName.setText(thirdDeals.get(i).name);
                holder.thirdDealsName.setVisibility(View.VISIBLE);
                break;
            }
        }
        // These fixed ids are checked after the lookup, so for 0 or 6 they override any name the
        // cached list gave.
        if (orders.get(position).thirdId == 0) {
            holder.thirdDealsName.setText("平台");
            holder.thirdDealsName.setVisibility(View.VISIBLE);
        }
        if (orders.get(position).thirdId == 6) {
            holder.thirdDealsName.setText("微信");
            holder.thirdDealsName.setVisibility(View.VISIBLE);
        }
        // Every record whose orderId equals this order's is applied in turn, so if there are
        // duplicates the last one decides the text.
        for (ProblemOrderEntity problemOrder : problemOrders) {
            if (problemOrder.orderId.equals(orders.get(position).orderId)) {
                holder.handleTypeName.setVisibility(View.VISIBLE);
                holder.handleContent.setVisibility(View.VISIBLE);

                holder.handleTypeName.setText("处理状态：" + problemOrder.handleTypeName);
                holder.handleContent.setText("处理问题：" + problemOrder.reportContent);

                // The result line is shown for any handle type except 1.
                if (problemOrder.handleType != 1){
                    holder.reportContent.setVisibility(View.VISIBLE);
                    holder.reportContent.setText("处理结果：" + problemOrder.handleContent);
                }
            }
        }


        holder.orderNo.setText(orders.get(position).orderId);
        holder.linkMan.setText("联系人:" + orders.get(position).reservePhone);
        holder.linkMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured per bind, so the dialer gets the phone of the order this
                // row shows now.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+orders.get(position).reservePhone));
                context.startActivity(dialIntent);
            }
        });
        String stateString = "";
        switch (orders.get(position).orderState) {
            case 1:
                stateString = "待确认";
                if (orders.get(position).managerId != 0) {
                    // Example: for an order whose time is 10 minutes 59 seconds ago, the integer
                    // division gives 10, and the text counts 15 - 10 = 5 minutes left.
                    long now = System.currentTimeMillis();
                    long orderTime = AppUtils.parseDateTimeToMillis(orders.get(position).time);
                    int minutes = (int) ((now - orderTime) / (60 * 1000));
                    stateString = "待确认," + (15 - minutes) + "分钟后订单将自动取消";
                }
                break;
            case 2:
                stateString = "待入住";
                break;
            case 3:
                stateString = "已取消";
                break;
            case 4:
                stateString = "待确认上传身份信息至公安网";
                break;
            case 5:
                stateString = "已完成";
                break;
            case 6:
                stateString = "已完成";
                break;
            case 7:
                stateString = "入住中";
                break;
            case 10:
                stateString = "已退单";
                break;
        }
        holder.state.setText(stateString);
        // inTime and outTime must have at least 16 characters. Only the first 16 are shown, and a
        // shorter string throws StringIndexOutOfBoundsException.
        holder.inTime.setText(orders.get(position).inTime.substring(0, 16));
        holder.outTime.setText(orders.get(position).outTime.substring(0, 16));

        // The listener is set on every bind so it captures this row's position rather than the one
        // the recycled view last showed. The tick shown is taken from selectedIds first, with no
        // listener attached, so a recycled row does not keep another row's tick.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(("," + selectedIds).contains("," + orders.get(position).id + ","));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    selectedIds = selectedIds + orders.get(position).id + ",";
                    selectedOrderNos = selectedOrderNos + orders.get(position).orderId + ",";
                }else {
                    // Example: with selectedIds "12,34,", unchecking 34 turns ",12,34," into
                    // ",12,", and dropping the leading comma leaves "12,". The added leading comma
                    // lets the first id match the same ",id," pattern as the others.
                    selectedIds = ("," + selectedIds).replace("," + orders.get(position).id + ",", ",").substring(1);
                    selectedOrderNos = ("," + selectedOrderNos).replace("," + orders.get(position).orderId + ",", ",").substring(1);
                }
            }
        });

        return view;
    }

    /**
     * Caches the row's child views in the view tag, so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView title, orderNo, state, inTime, outTime, linkMan, thirdDealsName, orderTime, handleTypeName,
                handleContent, reportContent;
        CheckBox checkBox;

    }
}
