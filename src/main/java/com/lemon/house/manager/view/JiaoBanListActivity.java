/*
 * Builds the shift handover screen: a business list (rooms opened, checked out, reserved) and a
 * per-party revenue summary with a grand total. onCreate reads type and a SuccessorEntity from the
 * Intent. initData then fills the party tables from preferences and picks a mode: with type 1 and
 * a record present it shows that past handover and loads its orders by id; otherwise it loads the
 * current shift from the server. Both loaders route orders into the shared map through mapName
 * before summing them. The confirm button, after a role check and a dialog, posts the handover and
 * closes the screen on success.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.JiaoBanHuiZongAdapter;
import com.lemon.house.manager.adapter.JiaoBanYingYeAdapter;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.Base64;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.entity.JiaoBanHuiZongEntity;
import com.lemon.house.manager.entity.JiaoBanYingYeEntity;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.entity.SuccessorEntity;
import com.lemon.house.manager.entity.ThirddealsEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.BaseResponse;
import com.lemon.house.manager.response.JiaoBanResponse;
import com.lemon.house.manager.response.OrderResponse;
import com.lemon.house.manager.widget.ConfirmDialog;
import com.lemon.house.manager.widget.MyListview;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交班
 */

public class JiaoBanListActivity extends BaseActivity implements OnClickListener {

    private MyListview yingyeList, huizongList;
    private JiaoBanYingYeAdapter yingyeAdapter;
    private JiaoBanHuiZongAdapter huizongAdapter;
    private Button ok;
    private TextView time, jiaobanren,total;
    private ImageView yuebao;
    /**
     * Orders grouped by party name. Each key gets an empty list in initData and the callbacks
     * append to these lists, so the keys decide which orders are counted at all.
     */
    private Map<String,List<OrderEntity>> map=new HashMap<String, List<OrderEntity>>();//每个第三方订单列表
    /**
     * Party id to party name, used to route an order's thirdId to its list in map; id 0 starts out
     * as the platform entry.
     */
    private Map<Integer,String> mapName=new HashMap<Integer, String>();
    /**
     * Past handover read from the Intent extra "data"; together with type 1 it switches the screen
     * to read-only history mode.
     */
    private SuccessorEntity successor;//历史交班记录
    /**
     * Read from the Intent extra "type" (default 0); only the value 1, with a non-null successor,
     * selects history mode.
     */
    private int type=0;

    private void findViews() {
        huizongList = (MyListview) findViewById(R.id.huizong_list);
        yingyeList = (MyListview) findViewById(R.id.yingye_list);
        total=(TextView)findViewById(R.id.total);
        time=(TextView)findViewById(R.id.time);
        jiaobanren=(TextView)findViewById(R.id.jiaobanren);
        ok=(Button)findViewById(R.id.ok);
        yuebao=(ImageView)findViewById(R.id.yuebao);
        // The monthly report icon starts visible; history mode hides it again in initData.
        yuebao.setVisibility(View.VISIBLE);
    }

    private void initListener() {
        ok.setOnClickListener(this);
        yuebao.setOnClickListener(this);
    }

    private void initData() {

        // Both adapters start empty; the request callbacks add rows later through addItems.
        yingyeAdapter = new JiaoBanYingYeAdapter(this, new ArrayList<JiaoBanYingYeEntity>());
        yingyeList.setAdapter(yingyeAdapter);

        huizongAdapter = new JiaoBanHuiZongAdapter(this, new ArrayList<JiaoBanHuiZongEntity>());
        huizongList.setAdapter(huizongAdapter);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Defaults to the current time and the logged-in name; history mode overwrites both with
        // the record's values below.
        time.setText("交班时间："+format.format(new Date()));
        jiaobanren.setText("交班人："+ hotelPrefs.getString("reserveName",""));
        //每个第三方订单列表
        mapName.put(0,"平台");
        map.put("平台",new ArrayList<OrderEntity>());
        try {
            // The party list comes from a Base64 string in hotelPrefs that is read back as a
            // serialized List of ThirddealsEntity. If it is missing or unreadable, the catch
            // leaves only the platform entry, so only platform orders are counted.
            byte[] base64_2_bytes= Base64.decode(hotelPrefs.getString("thirddeals",null));
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(base64_2_bytes);
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            List<ThirddealsEntity> list=(List<ThirddealsEntity>) objectInputStream.readObject();

            // Each stored party adds an id-to-name entry and an empty list under its name; two
            // parties with the same name share one list.
            for(int i=0;i<list.size();i++){
                mapName.put(list.get(i).thirdId,list.get(i).name);
                map.put(list.get(i).name,new ArrayList<OrderEntity>());
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        // History mode needs both conditions; type 1 without a record falls back to loading the
        // current shift.
        if (successor!=null&&type==1){
            // Drops the last two characters of the stored time before display; stime must hold at
            // least two characters or substring throws.
            time.setText("交班时间："+successor.stime.substring(0,successor.stime.length()-2));
            jiaobanren.setText("交班人："+ successor.name);

            // Same three rows as the live view, but taken from the stored record instead of a
            // server response.
            List<JiaoBanYingYeEntity> items = new ArrayList<JiaoBanYingYeEntity>();
            JiaoBanYingYeEntity item = new JiaoBanYingYeEntity();
            item.name = "开房数";
            item.shu =successor.kaifang;
            items.add(item);

            JiaoBanYingYeEntity item1 = new JiaoBanYingYeEntity();
            item1.name = "退房数";
            item1.shu =successor.tuifang;
            items.add(item1);

            JiaoBanYingYeEntity item2 = new JiaoBanYingYeEntity();
            item2.name = "预定数";
            item2.shu =successor.yuding;
            items.add(item2);
            yingyeAdapter.addItems(items);


            // The counts come from the record, while the money summary still needs the orders
            // themselves, fetched by id.
            loadOrderByIdQuery();
            // With both buttons gone, a past handover cannot be submitted again or the report
            // opened from this screen.
            yuebao.setVisibility(View.GONE);
            ok.setVisibility(View.GONE);
        }else{
            loadHotelData();
        }
    }

    /**
     * Fetches the current shift's counts and orders and builds both lists; it relies on initData
     * having filled map and mapName first.
     */
    private void loadHotelData() {
        final RequestTask task = new RequestTask(this, new JsonStrParser());
        task.setProgressDialog(progressDialog);
        TaskParam param = new TaskParam();
        param.put("param_url", AppConstants.CURRENT_HANDOVER_URL);
        param.put("param_http_method", "POST");

        // Each request in this class sends one form field, jsonStr, holding a JSON object with
        // version and hotel data.
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        JSONObject params = new JSONObject();
        try {
            params.put("versionCode", AppUtils.getVersionCode(this));
            params.put("versionType", 2);
            params.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
            params.put("jiaojie", "1");
            // hotelId is read as an int with default 0, unlike hotelIds, which is a string.
            params.put("hotelId",hotelPrefs.getInt("hotelId",0));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        nameValuePairs.add(new BasicNameValuePair("jsonStr", params.toString()));
        DebugLog.logError("json", params.toString());
        task.setParmer(nameValuePairs);

        task.execute(param);
        task.setTaskFinishedListener(new ITaskFinishedListener() {

            @Override
            public void onTaskFinished(TaskResult taskResult) {
                // A null result or body counts as a network error; a parsed body with any code
                // other than 200 shows its text instead.
                if (taskResult != null
                        && taskResult.resultObj != null) {
                    DebugLog.logError("json", (String) taskResult.resultObj);
                    Gson gson = new Gson();
                    JiaoBanResponse response = gson.fromJson((String) taskResult.resultObj, JiaoBanResponse.class);
                    if (response.code==200){
                        List<JiaoBanYingYeEntity> items = new ArrayList<JiaoBanYingYeEntity>();
                        JiaoBanYingYeEntity item = new JiaoBanYingYeEntity();
                        item.name = "开房数";
                        item.shu =response.kaifang;
                        items.add(item);

                        JiaoBanYingYeEntity item1 = new JiaoBanYingYeEntity();
                        item1.name = "退房数";
                        item1.shu =response.tuifang;
                        items.add(item1);

                        JiaoBanYingYeEntity item2 = new JiaoBanYingYeEntity();
                        item2.name = "预定数";
                        item2.shu =response.yuding;
                        items.add(item2);
                        // Count rows are added even when orderList is empty, in which case the
                        // summary and total stay unchanged.
                        yingyeAdapter.addItems(items);

                        if (response.orderList!=null&&response.orderList.size()>0){
                            for (OrderEntity orderEntity:response.orderList){
                                // Routes the order by thirdId to a name and then to that name's
                                // list. An id with no name, or a name with no list, gives null and
                                // the order is skipped. Example: thirdId 0 maps to 平台 and lands in
                                // the platform list.
                                List<OrderEntity> partyOrders=map.get(mapName.get(orderEntity.thirdId));
                                if (partyOrders!=null){
                                    partyOrders.add(orderEntity);
                                    map.put(mapName.get(orderEntity.thirdId),partyOrders);
                                }
                            }
                            List<JiaoBanHuiZongEntity> huiZongItems = new ArrayList<JiaoBanHuiZongEntity>();
                            double totalMoney=0;
                            // HashMap order is unspecified, so summary rows follow no fixed party
                            // order; parties with no orders get no row.
                            for (String key:map.keySet()){
                                List<OrderEntity> partyOrders=map.get(key);
                                if (partyOrders.size()>0){
                                    JiaoBanHuiZongEntity huiZongItem = new JiaoBanHuiZongEntity();
                                    huiZongItem.name =key;
                                    // The row count is the number of orders routed to this party.
                                    huiZongItem.shu =partyOrders.size();

                                    double price=0;
                                    for (OrderEntity orderEntity:partyOrders){
                                        // Sums go through BigDecimal built from each double and
                                        // are turned back into a double after every step. The same
                                        // amount goes into the party subtotal and the grand total.
                                        // Example: prices 128.5 and 99 give a subtotal of 227.5.
                                        price=new BigDecimal(price).add(new BigDecimal(orderEntity.price)).doubleValue();
                                        totalMoney=new BigDecimal(totalMoney).add(new BigDecimal(orderEntity.price)).doubleValue();
                                    }
                                    huiZongItem.peice =price;
                                    huiZongItems.add(huiZongItem);
                                }
                            }
                            // Formats to two decimals, so 227.5 shows as ￥227.50.
                            total.setText("￥"+String.format("%.2f",totalMoney));
                            huizongAdapter.addItems(huiZongItems);
                        }
                    }else {
                        ToastUtil.show(JiaoBanListActivity.this, response.text);
                    }

                } else {
                    ToastUtil.show(JiaoBanListActivity.this, R.string.net_error);
                }
            }

        });
    }
    /**
     * 根据订单id查询
     */
    private void loadOrderByIdQuery() {
        // Loads the orders whose ids the history record lists and builds the revenue summary from
        // them; the counts were already filled from the record in initData.
        final RequestTask task = new RequestTask(this, new JsonStrParser());
        task.setProgressDialog(progressDialog);
        TaskParam param = new TaskParam();
        param.put("param_url", AppConstants.ORDER_BY_ID_QUERY_URL);
        param.put("param_http_method", "POST");

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        JSONObject params = new JSONObject();
        try {
            params.put("versionCode", AppUtils.getVersionCode(this));
            params.put("versionType", 2);
            params.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
            // Opened and reserved order ids are joined with a comma into one list; the large page
            // size asks for every match in a single page.
            params.put("orderIds", successor.kaiIds+","+successor.dingIds);
            params.put("pageNo", 1);
            params.put("pageSize", 10000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        nameValuePairs.add(new BasicNameValuePair("jsonStr", params.toString()));
        DebugLog.logError("json", params.toString());
        task.setParmer(nameValuePairs);

        task.execute(param);
        task.setTaskFinishedListener(new ITaskFinishedListener() {

            @Override
            public void onTaskFinished(TaskResult taskResult) {
                if (taskResult != null
                        && taskResult.resultObj != null) {
                    DebugLog.logError("json", (String) taskResult.resultObj);
                    Gson gson = new Gson();
                    OrderResponse response = gson.fromJson((String) taskResult.resultObj, OrderResponse.class);
                    if (response.code==200){
                        if (response.datas!=null&&response.datas.size()>0){
                            for (OrderEntity orderEntity:response.datas){
                                List<OrderEntity> partyOrders=map.get(mapName.get(orderEntity.thirdId));
                                if (partyOrders!=null){
                                    partyOrders.add(orderEntity);
                                    map.put(mapName.get(orderEntity.thirdId),partyOrders);
                                }
                            }
                            List<JiaoBanHuiZongEntity> huiZongItems = new ArrayList<JiaoBanHuiZongEntity>();
                            double totalMoney=0;
                            for (String key:map.keySet()){
                                List<OrderEntity> partyOrders=map.get(key);
                                if (partyOrders.size()>0){
                                    JiaoBanHuiZongEntity huiZongItem = new JiaoBanHuiZongEntity();
                                    huiZongItem.name =key;
                                    huiZongItem.shu =partyOrders.size();

                                    double price=0;
                                    for (OrderEntity orderEntity:partyOrders){
                                        // Orders with a nonzero managerId are priced per night
                                        // from yuanPrice; others add their stored price as is.
                                        if (orderEntity.managerId!=0) {
                                            try {
                                                // Nights are the day difference between inTime and
                                                // outTime, raised to at least 1.
                                                int dayTime = AppUtils.daysBetweenDates(orderEntity.inTime, orderEntity.outTime);
                                                if (dayTime < 1) {
                                                    dayTime = 1;
                                                }
                                                // One more night is charged when the stay spans at
                                                // least one day and the number at characters 11-12
                                                // of inTime (the hour in a yyyy-MM-dd HH:mm:ss
                                                // layout) is at or below the roomTime setting,
                                                // default 5. Example: 2 days, hour 03, yuanPrice 100
                                                // gives 3 × 100 = 300.
                                                if (AppUtils.daysBetweenDates(orderEntity.inTime, orderEntity.outTime) != 0 && Integer.parseInt(orderEntity.inTime.substring(11, 13)) <= hotelPrefs.getInt("roomTime", 5)) {
                                                    dayTime += 1;
                                                }
                                                price += dayTime * orderEntity.yuanPrice;
                                                totalMoney += orderEntity.yuanPrice * dayTime;
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }else{
                                            price += orderEntity.price;
                                            totalMoney += orderEntity.price;
                                        }
                                    }
                                    huiZongItem.peice =price;
                                    huiZongItems.add(huiZongItem);
                                }
                            }
                            // Unlike the live view, the total is plain double concatenation, so
                            // 300 shows as ￥300.0.
                            total.setText("￥"+totalMoney);
                            huizongAdapter.addItems(huiZongItems);
                        }

                    }else {
                        ToastUtil.show(JiaoBanListActivity.this, response.text);
                    }

                } else {
                    ToastUtil.show(JiaoBanListActivity.this, R.string.net_error);
                }
            }

        });
    }
    /**
     * 交班
     */
    private void submitHandover() {
        // Posts the handover for the logged-in user id; on code 200 it shows a toast and closes
        // the screen.
        final RequestTask task = new RequestTask(this, new JsonStrParser());
        task.setProgressDialog(progressDialog);
        TaskParam param = new TaskParam();
        param.put("param_url", AppConstants.CREATE_HANDOVER_URL);
        param.put("param_http_method", "POST");

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        JSONObject params = new JSONObject();
        try {
            params.put("versionCode", AppUtils.getVersionCode(this));
            params.put("versionType", 2);
            params.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
            // The user id is read as a string with an empty default.
            params.put("id", hotelPrefs.getString("userId", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        nameValuePairs.add(new BasicNameValuePair("jsonStr", params.toString()));
        task.setParmer(nameValuePairs);

        task.execute(param);
        task.setTaskFinishedListener(new ITaskFinishedListener() {

            @Override
            public void onTaskFinished(TaskResult taskResult) {
                if (taskResult != null
                        && taskResult.resultObj != null) {
                    DebugLog.logError("json", (String) taskResult.resultObj);
                    Gson gson = new Gson();
                    BaseResponse response = gson.fromJson((String) taskResult.resultObj, BaseResponse.class);
                    if (response.code==200){
                        ToastUtil.show(JiaoBanListActivity.this, "交班成功");
                        finish();
                    }else {
                        ToastUtil.show(JiaoBanListActivity.this, response.text);
                    }

                } else {
                    ToastUtil.show(JiaoBanListActivity.this, R.string.net_error);
                }
            }

        });
    }
    @Override
    public void onClick(View v) {
        // Roles 2 and 8 are refused before the switch, so they can neither hand over nor open the
        // monthly report.
        if (hotelPrefs.getInt("roleId",0)==2||hotelPrefs.getInt("roleId",0)==8){
            ToastUtil.show(this,"无操作权限");
            return;
        }
        switch (v.getId()) {
            case R.id.ok: // 交班
                // The dialog is not cancelable, so the user must choose an action; the handover is
                // submitted only from onConfirm.
                ConfirmDialog confirmDialog = new ConfirmDialog(JiaoBanListActivity.this, R.style.DialogView);
                confirmDialog.setMessage("确认交班？");
                confirmDialog.setCancelable(false);
                confirmDialog.setConfirmText("交班");
                confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        submitHandover();
                    }
                });
                confirmDialog.show();
                break;
            case R.id.yuebao: // 交班月报
                startActivity(new Intent(JiaoBanListActivity.this, JiaoBanHistoryActivity.class));
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiaoban_manager);
        // type and successor must be set before initData, which branches on them.
        type=getIntent().getIntExtra("type",0);
        successor=(SuccessorEntity)getIntent().getSerializableExtra("data");
        findViews();
        initListener();
        initData();
        setTitleBar("交班");
    }

}
