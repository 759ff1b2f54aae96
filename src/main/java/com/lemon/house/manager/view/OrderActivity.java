/*
 * Runs a screen that books a room, edits an existing order or extends a stay (renew), then asks
 * the server to send an unlock code. onCreate reads the room or order from the intent, binds the
 * views, fills in default dates and price, and calls loadRoomInTimes. That call replaces inTimes
 * and nowTime with server data and runs refreshTimeState. refreshTimeState turns the booked
 * periods into per-day millisecond lists, decides whether the start date is free, writes the
 * check-in and check-out text, and ends in recalcPrice. submitOrder posts the order; its success
 * dialog leads to sendUnlockCode or cancelOrder. Most methods share the same fields: nowTime,
 * inTimes, priceMultiplier, nightCount and totalPrice.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.util.AesCipher;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.Base64;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.entity.RoomEntity;
import com.lemon.house.manager.entity.RoomInTimeEntity;
import com.lemon.house.manager.entity.ThirddealsEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.BaseResponse;
import com.lemon.house.manager.response.OrderResponse;
import com.lemon.house.manager.response.RoomInTimeResponse;
import com.lemon.house.manager.widget.ChoiceDialog;
import com.lemon.house.manager.widget.ConfirmDialog;
import com.lemon.house.manager.widget.OrderConfirmDialog;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 开房，下单页面。
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Comes from the "roomId" extra, or from orderUpdate when an order is being edited; it is sent
     * by both submitOrder and loadRoomInTimes.
     */
    private int roomId;
    /**
     * Per-night base price from the "price" extra, 0 when absent; every total is this value times
     * a night count times priceMultiplier.
     */
    private double roomPrice;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView guestCountView;
    private TextView totalPriceView;
    private TextView timeDescView;
    private RelativeLayout timeLayout;
    private ImageView minusView;
    private ImageView plusView;
    private Button submitButton;
    private EditText nameEdit, phoneEdit;
    private EditText secondNameEdit;
    private Spinner sourceSpinner;

    /**
     * Kept between 1 and 2 by the minus and plus handlers in onClick; a value of 2 makes the
     * second-name field required and adds reserveNameTwo to the order.
     */
    private int guestCount = 1;
    /**
     * Set by the deal spinner path and the date-picker result, and by recalcPrice only in its
     * tonight-only and midnight branches.
     */
    private int nightCount = 1;

    /**
     * Only midnightDay and midnightHour are read here; in edit mode onCreate builds this object
     * from the order's own fields.
     */
    private RoomEntity roomEntity;
    private Switch longStaySwitch;
    private TextView dsxView;
    /**
     * Non-null puts the screen in edit mode. Renew mode also reads its id and outTime, so renewing
     * needs this extra to be present.
     */
    private OrderEntity orderUpdate;
    private TextView roomDetailView;
    /**
     * The three deal arrays are parallel and filled in the same loop, so one spinner position
     * selects the name, id and price multiplier together.
     */
    private String[] thirdDealNames;
    private int[] thirdDealIds;
    private double[] thirdDealPrices;
    private int hotelId = 0;
    private View secondNameLine;
    private RelativeLayout secondNameLayout;
    /**
     * Booked periods of this room as returned by the server; sent to the date chooser and rebuilt
     * into timeList and outList by refreshTimeState.
     */
    public List<RoomInTimeEntity> inTimes = new ArrayList<RoomInTimeEntity>();
    /**
     * Comes from the "xuzhu" extra. It fixes the start date to the old check-out date, drops the
     * 30-minute check-in offset and skips the midnight surcharge.
     */
    private boolean isRenew = false;
    private int xuzhuOrderId;
    private double totalPrice;
    /**
     * Set from the selected deal's price, so the deal scales the total rather than adding to it;
     * it stays 1 until a spinner selection sets it.
     */
    private double priceMultiplier = 1;
    private RelativeLayout timeSwitchLayout;
    /**
     * True when any booked period starts and ends on the same date; refreshTimeState then
     * tolerates one booking on the start date.
     */
    private boolean hasSameDay = false;
    /**
     * timeList holds one value per booked night and outList one value per booked check-out date.
     * Both are cleared and rebuilt on each refreshTimeState.
     */
    ArrayList<Long> timeList = new ArrayList();
    ArrayList<Long> outList = new ArrayList();
    /**
     * Starts as device time in "yyyy-MM-dd HH:mm:ss" form and is replaced by the server's time
     * after loadRoomInTimes. Default dates, the current-hour checks and the tonight-only check-in
     * time all derive from it.
     */
    public String nowTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());

    /**
     * Posts the created order's room, times and manager to the modify endpoint with payType "3". A
     * decoded code of 200 shows a toast and a dialog whose two buttons both close every activity
     * registered with the application; confirm first opens the order list.
     */
    private void sendUnlockCode(final OrderEntity orderEntity) {
        //网络请求
        RequestTask task = new RequestTask(OrderActivity.this,new JsonStrParser());
        task.setProgressDialog(progressDialog);

        //请求参数设置
        TaskParam request = new TaskParam();
        request.put("param_url", AppConstants.ORDER_MODIFY_URL);
        request.put("param_http_method", "POST");

        //post请求参数设置
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The request JSON is AES-encrypted and placed under "mwh" in an outer object, which is
        // sent as the form field jsonStr. If encryption throws, the outer object stays empty and
        // "{}" is sent.
        JSONObject json = new JSONObject();
        try {
            json.put("versionCode", AppUtils.getVersionCode(OrderActivity.this));
            json.put("versionType", 2);
            json.put("hotelIds", hotelPrefs.getString("hotelIds" ,""));
            json.put("roomId", orderEntity.roomId);
            json.put("orderId", orderEntity.orderId);
            json.put("inTime", orderEntity.inTime);
            json.put("outTime", orderEntity.outTime);
            json.put("managerId", orderEntity.managerId);
            json.put("payType", "3");
            json.put("hotelId", hotelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //加密版
        JSONObject envelope = new JSONObject();
        try {
            envelope.put("mwh", AesCipher.getInstance().encrypt(json.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.add(new BasicNameValuePair("jsonStr", envelope.toString()));
        task.setParmer(params);
        task.execute(request);
        task.setTaskFinishedListener(new ITaskFinishedListener() {
            @Override
            public void onTaskFinished(TaskResult taskResult) {
                // Response path: no result shows a network-error toast. Otherwise the outer
                // BaseResponse is read; a non-empty mwh is decrypted and parsed, a decryption
                // failure shows the network error, and an empty mwh shows the outer text.
                if (taskResult != null && taskResult.resultObj != null) {
                    DebugLog.logError("json", (String) taskResult.resultObj);
                    BaseResponse res = new Gson().fromJson((String) taskResult.resultObj, BaseResponse.class);
                    if (res.mwh != null && !res.mwh.equals("")) {
                        String json = "";
                        try {
                            json = AesCipher.getInstance().decrypt(res.mwh);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(OrderActivity.this, R.string.net_error);
                            return;
                        }
                        final OrderResponse res1 = new Gson().fromJson(json, OrderResponse.class);
                        if (res1.code == 200) {
                            ToastUtil.show(OrderActivity.this, "短信开锁码已发送！");
                            final ConfirmDialog dialog = new ConfirmDialog(OrderActivity.this, R.style.DialogView);

                            dialog.setMessageText("开房成功，前往查看订单？");
                            dialog.setConfirmText("查看订单");
                            dialog.setCancelable(false);
                            dialog.setTitleText("温馨提示");
                            dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onClick() {
                                    Intent intent = new Intent(OrderActivity.this, OrderFragmentActivity.class);
                                    startActivity(intent);
                                    KyptApplication.getInstance().finishAllActivities();
                                }
                            });
                            dialog.setOnCancelClickListener(new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onClick() {

                                    KyptApplication.getInstance().finishAllActivities();
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        ToastUtil.show(OrderActivity.this, res.text);
                    }
                } else {
                    ToastUtil.show(OrderActivity.this, R.string.net_error);
                }
            }
        });
    }

    /**
     * Sends only the order's id to the cancel endpoint using the same encrypted envelope, then
     * toasts either a confirmation or the server's text.
     */
    private void cancelOrder(final OrderEntity orderEntity, final int pos) {
        //网络请求
        RequestTask task = new RequestTask(OrderActivity.this,new JsonStrParser());
        task.setProgressDialog(progressDialog);

        //请求参数设置
        TaskParam request = new TaskParam();
        request.put("param_url", AppConstants.ORDER_CANCEL_URL);
        request.put("param_http_method", "POST");

        //post请求参数设置
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        try {
            json.put("versionCode", AppUtils.getVersionCode(OrderActivity.this));
            json.put("versionType", 2);
            json.put("hotelIds", hotelPrefs.getString("hotelIds" ,""));
            json.put("id", orderEntity.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //加密版
        JSONObject envelope = new JSONObject();
        try {
            envelope.put("mwh", AesCipher.getInstance().encrypt(json.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.add(new BasicNameValuePair("jsonStr", envelope.toString()));
        task.setParmer(params);
        task.execute(request);
        task.setTaskFinishedListener(new ITaskFinishedListener() {
            @Override
            public void onTaskFinished(TaskResult taskResult) {
                if (taskResult != null && taskResult.resultObj != null) {
                    DebugLog.logError("json", (String) taskResult.resultObj);
                    BaseResponse res = new Gson().fromJson((String) taskResult.resultObj, BaseResponse.class);
                    if (res.mwh != null && !res.mwh.equals("")) {
                        String json = "";
                        try {
                            json = AesCipher.getInstance().decrypt(res.mwh);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(OrderActivity.this, R.string.net_error);
                            return;
                        }
                        final BaseResponse res1 = new Gson().fromJson(json, BaseResponse.class);
                        if (res1.code == 200) {
                            ToastUtil.show(OrderActivity.this, "订单已取消");
                        } else {
                            ToastUtil.show(OrderActivity.this, res1.text);
                        }
                    } else {
                        ToastUtil.show(OrderActivity.this, res.text);
                    }
                } else {
                    ToastUtil.show(OrderActivity.this, R.string.net_error);
                }
            }
        });
    }

    /**
     * Must run before fillData and bindListeners, which use these fields. The second guest row
     * starts hidden to match the default guest count of 1.
     */
    private void bindViews() {
        startTimeView = (TextView) findViewById(R.id.startTime);
        endTimeView = (TextView) findViewById(R.id.endTime);
        guestCountView = (TextView) findViewById(R.id.renshu_txt);
        totalPriceView = (TextView) findViewById(R.id.total);
        timeDescView = (TextView) findViewById(R.id.time_desc);
        tipView = (TextView) findViewById(R.id.tt);
        roomDetailView = (TextView) findViewById(R.id.time_desc_c);
        timeLayout = (RelativeLayout) findViewById(R.id.time_lay);
        minusView = (ImageView) findViewById(R.id.jian);
        plusView = (ImageView) findViewById(R.id.jia);
        secondNameEdit = (EditText) findViewById(R.id.name_ed1);
        secondNameLine = (View) findViewById(R.id.line_name_1);
        secondNameLayout = (RelativeLayout) findViewById(R.id.name_lay1);
        nameEdit = (EditText) findViewById(R.id.name_ed);
        phoneEdit = (EditText) findViewById(R.id.phone_ed);
        sourceSpinner = (Spinner) findViewById(R.id.sp_laiyuan);
        longStaySwitch = (Switch) findViewById(R.id.switch1);
        timeSwitchLayout = (RelativeLayout) findViewById(R.id.time_sw_lay);
        dsxView = (TextView) findViewById(R.id.dsx);
        secondNameLine.setVisibility(View.GONE);
        secondNameLayout.setVisibility(View.GONE);
        submitButton = (Button) findViewById(R.id.ok);
    }

    /**
     * Runs after fillData, so setting up the defaults does not fire the switch listener.
     */
    private void bindListeners() {
        submitButton.setOnClickListener(this);
        minusView.setOnClickListener(this);
        plusView.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        longStaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means staying tonight only: the end date is hidden, the start resets to
                // today, and check-out is today's date at endHour. refreshTimeState then
                // recalculates the price through recalcPrice.
                if (isChecked) {
                    endTimeView.setVisibility(View.INVISIBLE);
                    dsxView.setVisibility(View.INVISIBLE);
                    startTimeView.setText(AppUtils.normalizeDate(nowTime));
                    roomDetailView.setText("入住时间："+AppUtils.normalizeDateTimeMinutes(nowTime)+"\n退房时间："+startTimeView.getText().toString()+" "+hotelPrefs.getString("endHour", "12:00"));
                    tipView.setText("温馨提示：午夜房不退！");
                } else {
                    endTimeView.setVisibility(View.VISIBLE);
                    dsxView.setVisibility(View.VISIBLE);
                    tipView.setText("温馨提示：入住当日18点之前退全额，20点之前退一半，20点之后不退！入住后不退！");
                }
                refreshTimeState();
            }
        });

    }

    /**
     * Sets defaults from nowTime (start today, end tomorrow, one night), loads the deal spinner,
     * then lets edit mode and renew mode override the dates and total. It runs before
     * loadRoomInTimes, so nowTime is still device time here.
     */
    private void fillData() {
        guestCountView.setText(guestCount + "人");
        startTimeView.setText(AppUtils.normalizeDate(nowTime));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(AppUtils.parseDateTime(nowTime));
        calendar.add(Calendar.DATE, 1);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        endTimeView.setText(sdf2.format(calendar.getTime()));
        totalPrice = roomPrice * priceMultiplier;
        totalPriceView.setText("总价：" + totalPrice);

        // 显示第三方渠道选项
        try {
            // The "thirddeals" preference holds a Base64 Java-serialized List<ThirddealsEntity>.
            // Any exception while reading it is caught, which leaves the deal arrays null and the
            // spinner without an adapter.
            byte[] mobileBytes = Base64.decode(hotelPrefs.getString("thirddeals", null));
            ByteArrayInputStream ba = new ByteArrayInputStream(mobileBytes);
            ObjectInputStream toj = new ObjectInputStream(ba);
            List<ThirddealsEntity> thirdDeals = (List<ThirddealsEntity>) toj.readObject();
            thirdDealNames = new String[thirdDeals.size()];
            thirdDealIds = new int[thirdDeals.size()];
            thirdDealPrices = new double[thirdDeals.size()];
            for (int i = 0; i < thirdDeals.size(); i++) {
                thirdDealNames[i] = thirdDeals.get(i).name;
                thirdDealIds[i] = thirdDeals.get(i).thirdId;
                thirdDealPrices[i] = thirdDeals.get(i).price;
            }
            ArrayAdapter<String> sourceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                    thirdDealNames);
            sourceSpinner.setAdapter(sourceAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The selection listener is attached only when midnightDay is non-zero; otherwise
        // priceMultiplier keeps its initial 1.
        if (roomEntity.midnightDay != 0) {
            sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Example: roomPrice 150, nightCount 2 and a deal price of 0.8 give 150 × 2 ×
                    // 0.8 = 240, shown as "240.00".
                    priceMultiplier = thirdDealPrices[position];
                    totalPrice = roomPrice * nightCount * priceMultiplier;
                    totalPriceView.setText("总价：￥" + String.format("%.2f", totalPrice));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        //如果是修改订单
        if(orderUpdate !=null){
            // inTime and outTime are full timestamps; their first ten characters are the
            // "yyyy-MM-dd" date shown in the date views.
            guestCountView.setText(orderUpdate.reserveNum + "人");
            startTimeView.setText(orderUpdate.inTime.substring(0, 10));
            endTimeView.setText(orderUpdate.outTime.substring(0, 10));
            // Edit mode prices from the order's stored price rather than roomPrice.
            totalPrice = orderUpdate.price * priceMultiplier;
            totalPriceView.setText("总价：￥" + String.format("%.2f", totalPrice));
            nameEdit.setText(orderUpdate.reserveName);
            phoneEdit.setText(orderUpdate.reservePhone);
        }

        //续住
        if (isRenew) {
            // A renewal starts on the old order's check-out date and defaults to one night, ending
            // on the following day.
            xuzhuOrderId = orderUpdate.id;
            String outTime = orderUpdate.outTime.substring(0, 10);
            startTimeView.setText(outTime);
            Calendar end = Calendar.getInstance();
            // Calendar months are zero-based, hence the minus one on the month parsed from
            // characters 5 to 7 of the date.
            end.set(Integer.parseInt(outTime.substring(0, 4)),
                    Integer.parseInt(outTime.substring(5, 7)) - 1,
                    Integer.parseInt(outTime.substring(8, 10)));
            end.add(Calendar.DATE, 1);
            SimpleDateFormat sdf22 = new SimpleDateFormat("yyyy-MM-dd");
            endTimeView.setText(sdf22.format(end.getTime()));
            totalPrice = roomPrice * priceMultiplier;
            totalPriceView.setText("总价：￥" + String.format("%.2f", totalPrice));
            // The renewal start date is still enforced in onActivityResult, because the time row
            // can still open the date chooser.
            startTimeView.setOnClickListener(null); // 设置起始时间无效
        }
    }

    /**
     * Tonight-only always costs one night. Otherwise the nights are the days between the shown
     * dates, with 0 counted as 1. Before midnightHour, on a room with midnightDay 1, with a start
     * date that is not a booked check-out and outside renew mode, one extra night is added.
     * Example: hour 3, midnightHour 6, a one-day range → 2 × roomPrice × priceMultiplier. A
     * ParseException leaves the total unchanged.
     */
    private void recalcPrice() {
        if (longStaySwitch.isChecked()) {
            nightCount = 1;
            totalPrice = roomPrice * priceMultiplier;
            totalPriceView.setText("总价：￥" + String.format("%.2f", totalPrice));
            tipView.setText("温馨提示：午夜房不支持退款！");
        } else {
            tipView.setText("温馨提示：入住当日18点之前退全额，20点之前退一半，20点之后不退！入住后不退！");
            try {
                int calDay = AppUtils.daysBetweenDates(startTimeView.getText().toString(), endTimeView.getText().toString());
                int dayCount = calDay == 0 ? 1 : calDay;
                Calendar tempCal = Calendar.getInstance();
                tempCal.setTime(AppUtils.parseDateTime(nowTime));
                // HOUR_OF_DAY is read through the instance but is the static Calendar constant;
                // the hour comes from nowTime, not the device clock.
                int hour = tempCal.get(tempCal.HOUR_OF_DAY);
                if (hour < roomEntity.midnightHour && roomEntity.midnightDay == 1
                        && !outList.contains(AppUtils.parseDateToMillis(startTimeView.getText().toString()))
                        && !isRenew) {
                    tipView.setText("温馨提示：午夜房不支持退款！");
                    dayCount++;
                    nightCount = dayCount;
                }
                totalPrice = dayCount * roomPrice * priceMultiplier;
                totalPriceView.setText("总价：￥" + String.format("%.2f", totalPrice));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each counter stops its dialog from showing more than once. onDestroy resets midnightPopup,
     * and fullPopup stays set for the life of this instance.
     */
    private int midnightPopup = 0;
    private int fullPopup = 0;

    /**
     * Rebuilds availability from inTimes. Every membership test compares these values with
     * parseDateToMillis of the bare start date, so a match depends on that method giving one value
     * per calendar day.
     */
    private void refreshTimeState() {
        timeList.clear();
        outList.clear();
        hasSameDay = false;

        if (inTimes != null && inTimes.size() > 0) {
            for (RoomInTimeEntity roomInTimeEntity : inTimes) {
                if (roomInTimeEntity.inTime.substring(0, 10).equals(roomInTimeEntity.outTime.substring(0, 10))) {
                    hasSameDay = true;
                }
                outList.add(AppUtils.parseDateToMillis(roomInTimeEntity.outTime));

                // Example: a stay two days long adds its in date and the next day to timeList; a
                // same-day stay still adds one entry because 0 becomes 1.
                int dayCount = 1;
                try {
                    int calDay = AppUtils.daysBetweenDates(roomInTimeEntity.inTime, roomInTimeEntity.outTime);
                    dayCount = calDay == 0 ? 1 : calDay;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Calendar calendar = Calendar.getInstance();
                for (int i = 0; i < dayCount; i++) {
                    calendar.setTimeInMillis(AppUtils.parseDateToMillis(roomInTimeEntity.inTime));
                    calendar.add(calendar.DATE, i);
                    timeList.add(calendar.getTimeInMillis());
                }
            }
        }

        // The start date falls on a booked night and no booking is same-day, so submission is
        // disabled.
        if (timeList.contains(AppUtils.parseDateToMillis(startTimeView.getText().toString()))
                && !hasSameDay) {
            submitButton.setText("所选日期内无房");
            submitButton.setEnabled(false);
            roomDetailView.setText("所选日期内无房");
        } else {
            submitButton.setText("提交订单");
            submitButton.setEnabled(true);
            // endHour is cut to "HH:mm". Outside renew mode check-in is 30 minutes after it, so
            // "12:00" gives "12:30".
            String endHour = hotelPrefs.getString("endHour", "12:00").substring(0, 5);
            Calendar calendar0 = Calendar.getInstance();
            calendar0.setTime(AppUtils.parseDateTime(nowTime));

            calendar0.set(calendar0.HOUR_OF_DAY, Integer.parseInt(endHour.substring(0, 2)));
            calendar0.set(calendar0.MINUTE, Integer.parseInt(endHour.substring(3, 5)));
            calendar0.set(calendar0.SECOND, 0);
            if (!isRenew) {
                calendar0.add(calendar0.MINUTE, 30);
            }

            String checkInTime = new SimpleDateFormat("HH:mm").format(calendar0.getTime());
            roomDetailView.setText("入住时间：" + startTimeView.getText().toString() + " " + checkInTime
                    + "\n退房时间：" + endTimeView.getText().toString() + " " + endHour);

            // When the start is today and nobody checks out today, check-in is shown as the
            // current time instead of the fixed hour.
            if (!outList.contains(AppUtils.parseDateToMillis(startTimeView.getText().toString()))
                    && startTimeView.getText().toString().equals(AppUtils.normalizeDate(nowTime))) {
                checkInTime = AppUtils.normalizeDateTimeMinutes(nowTime);
                roomDetailView.setText("入住时间：" + checkInTime + "\n退房时间：" + endTimeView.getText().toString() + " " + endHour);
            }
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(AppUtils.parseDateTime(nowTime));

            // Someone checks out today, the start is today and the hour is 5 or earlier, so a
            // one-time warning says tonight's room is already sold.
            if (outList.contains(AppUtils.parseDateToMillis(startTimeView.getText().toString()))
                    && startTimeView.getText().toString().equals(AppUtils.normalizeDate(nowTime))
                    && (calendar2.get(Calendar.HOUR_OF_DAY) <= 5)
                    && fullPopup == 0) {
                final ConfirmDialog dialog = new ConfirmDialog(OrderActivity.this, R.style.DialogView);
                dialog.setMessageText("今晚房间已售出,请注意您的入住时间！");
                dialog.setCancelable(false);
                dialog.setSingleButton();
                dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onClick() {
                    }
                });
                dialog.show();
                fullPopup++;
            }

            //是否需要弹出今日是否住今晚提示
            if (!outList.contains(AppUtils.parseDateToMillis(startTimeView.getText().toString()))
                    && startTimeView.getText().toString().equals(AppUtils.normalizeDate(nowTime))) {
                // Before midnightHour on a midnight-enabled room, the choice dialog appears at
                // most once and reveals the tonight-only switch row.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(AppUtils.parseDateTime(nowTime));
                if (calendar.get(Calendar.HOUR_OF_DAY) < roomEntity.midnightHour && midnightPopup == 0
                        && roomEntity.midnightDay == 1) {
                    midnightPopup++;
                    timeSwitchLayout.setVisibility(View.VISIBLE);
                    final ChoiceDialog dialog = new ChoiceDialog(OrderActivity.this, R.style.DialogView);
                    dialog.setTitleText("入住天数选择");
                    dialog.setFirstOptionText("只住今晚");
                    dialog.setSecondOptionText("入住多天");
                    dialog.setOnFirstOptionListener(new ChoiceDialog.ConfirmListener() {

                        @Override
                        public void onClick() {
                            // setChecked fires the switch listener only when the state actually
                            // changes; recalcPrice is also called directly so the price updates
                            // either way.
                            longStaySwitch.setChecked(true);
                            endTimeView.setVisibility(View.INVISIBLE);
                            dsxView.setVisibility(View.INVISIBLE);
                            roomDetailView.setText("入住时间：" + AppUtils.normalizeDateTimeMinutes(nowTime) + "\n退房时间：" + startTimeView.getText().toString() + " " + endHour);
                            recalcPrice();
                        }
                    });
                    dialog.setOnSecondOptionListener(new ChoiceDialog.ConfirmListener() {

                        @Override
                        public void onClick() {
                            longStaySwitch.setChecked(false);
                            endTimeView.setVisibility(View.VISIBLE);
                            dsxView.setVisibility(View.VISIBLE);
                            recalcPrice();
                        }
                    });
                    dialog.show();
                }
                if (longStaySwitch.isChecked()) {
                    roomDetailView.setText("入住时间：" + checkInTime + "\n退房时间：" + startTimeView.getText().toString() + " " + hotelPrefs.getString("endHour", "12:00"));
                }
            }

            // remove takes out only the first matching entry, which stands for the same-day
            // booking. A second entry for the start date means the day is still taken.
            if (hasSameDay) {
                timeList.remove(AppUtils.parseDateToMillis(startTimeView.getText().toString()));
                if (timeList.contains(AppUtils.parseDateToMillis(startTimeView.getText().toString()))) {
                    submitButton.setText("所选日期内无房");
                    submitButton.setEnabled(false);
                    roomDetailView.setText("所选日期内无房");
                }
            }
        }
        // Runs on both branches, so every availability refresh also refreshes the tip text and
        // total.
        recalcPrice();
    }

    /**
     * Dispatches on resultCode 101 rather than requestCode. The returned dates run from start to
     * end, so nights = size − 1; for example, three dates give two nights. loadRoomInTimes then
     * refreshes availability, and through recalcPrice it recomputes the total.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 101:
                if (data != null) {
                    List<Date> dates = (List<Date>) data.getSerializableExtra("data");
                    if (isRenew) {
                        // A renewal must keep its start on the old check-out date; any other first
                        // date is rejected with a dialog and nothing changes.
                        if (!(new SimpleDateFormat("yyyy-MM-dd")).format(dates.get(0)).equals(startTimeView.getText().toString())) {
                            final ConfirmDialog dialog = new ConfirmDialog(OrderActivity.this, R.style.DialogView);
                            dialog.setMessageText("续住起始时间必须为退房时间,不能有间隔！");
                            dialog.setCancelable(false);
                            dialog.setSingleButton();
                            dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onClick() {
                                }
                            });
                            dialog.show();
                        } else {
                            startTimeView.setText((new SimpleDateFormat("yyyy-MM-dd")).format(dates.get(0)));
                            endTimeView.setText((new SimpleDateFormat("yyyy-MM-dd")).format(dates.get(dates.size() - 1)));
                            nightCount = dates.size() - 1;
                            totalPrice = roomPrice * nightCount * priceMultiplier;
                            totalPriceView.setText("总价：￥" + String.format("%.2f", totalPrice));
                            loadRoomInTimes();
                        }
                    } else {
                        startTimeView.setText((new SimpleDateFormat("yyyy-MM-dd")).format(dates.get(0)));
                        endTimeView.setText((new SimpleDateFormat("yyyy-MM-dd")).format(dates.get(dates.size() - 1)));
                        nightCount = dates.size() - 1;
                        totalPrice = roomPrice * nightCount * priceMultiplier;
                        totalPriceView.setText("总价：￥" + String.format("%.2f", totalPrice));
                        loadRoomInTimes();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // Checks run in order: name, phone present, phone matching
                // KyptApplication.phonePattern, and the second name when two guests are set. Only
                // when all pass is the order submitted.
                if (nameEdit.getText().toString().equals("")) {
                    ToastUtil.show(OrderActivity.this, "请输入姓名");
                } else if (phoneEdit.getText().toString().equals("")) {
                    ToastUtil.show(OrderActivity.this, "请输入联系电话");
                } else if (!phoneEdit.getText().toString().equals("")
                                && !Pattern.compile(KyptApplication.phonePattern).matcher(phoneEdit.getText().toString()).matches()) {
                    ToastUtil.show(OrderActivity.this, "请输入正确的手机号！");
                }else if (guestCount == 2 && secondNameEdit.getText().toString().equals("")) {
                    ToastUtil.show(OrderActivity.this, "请输入姓名");
                } else {
                    submitOrder();
                }
                break;
            case R.id.time_lay:
                // In tonight-only mode the end date is fixed, so the chooser is not opened.
                if (!longStaySwitch.isChecked()) {
                    Intent intent = new Intent(OrderActivity.this, OrderDateChooseActivity.class);
                    intent.putExtra("startTime", startTimeView.getText().toString());
                    intent.putExtra("endTime", endTimeView.getText().toString());
                    intent.putExtra("inTimes", (Serializable) inTimes);
                    startActivityForResult(intent, OrderDateChooseActivity.RESULT_CODE_DATES);
                }
                break;
            case R.id.jian:
                // Together with the plus branch, this keeps guestCount at 1 or 2 and shows the
                // second-name row only at 2.
                if (guestCount > 1) {
                    guestCount--;
                    guestCountView.setText(guestCount + "人");
                } else {
                    ToastUtil.show(OrderActivity.this, "入住人数不能少于1人");
                }
                if (guestCount == 1) {
                    secondNameLine.setVisibility(View.GONE);
                    secondNameLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.jia:
                if (guestCount >= 2) {
                    ToastUtil.show(OrderActivity.this, "入住人数不能超过2人");
                } else {
                    guestCount++;
                    guestCountView.setText(guestCount + "人");
                }
                if (guestCount == 2) {
                    secondNameLine.setVisibility(View.VISIBLE);
                    secondNameLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Builds and posts the encrypted create-order request. The order exists on the server before
     * the confirm dialog appears, and that dialog either requests the unlock code or cancels it.
     */
    public void submitOrder() {
        //网络请求
        RequestTask task = new RequestTask(OrderActivity.this, new JsonStrParser());
        task.setProgressDialog(progressDialog);

        //请求参数设置
        TaskParam request = new TaskParam();
        request.put("param_url", AppConstants.ORDER_CREATE_URL);
        request.put("param_http_method", "POST");

        //post请求参数设置
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        SimpleDateFormat ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss sss");
        Log.e("startTime", ss.format(new Date()));
        try {
            json.put("versionCode", AppUtils.getVersionCode(OrderActivity.this));
            json.put("versionType", 2);
            json.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
            json.put("roomId", roomId);
            json.put("managerId", hotelPrefs.getString("userId", ""));
            json.put("reserveName", nameEdit.getText().toString());
            json.put("reservePhone", phoneEdit.getText().toString());
            json.put("reserveNum", guestCount);

            // Holds the same check-out dates as outList, rebuilt here from inTimes.
            List<Long> list = new ArrayList();
            for (RoomInTimeEntity roomInTimeEntity : inTimes) {
                list.add(AppUtils.parseDateToMillis(roomInTimeEntity.outTime));
            }

            // The default here includes seconds, unlike refreshTimeState. The hour and minute are
            // read from fixed positions 0–2 and 3–5, so the value must start with "HH:mm".
            String endHour = hotelPrefs.getString("endHour", "12:00:00");
            Calendar calendar0 = Calendar.getInstance();
            calendar0.setTime(AppUtils.parseDateTime(nowTime));

            calendar0.set(calendar0.HOUR_OF_DAY, Integer.parseInt(endHour.substring(0, 2)));
            calendar0.set(calendar0.MINUTE, Integer.parseInt(endHour.substring(3, 5)));
            calendar0.set(calendar0.SECOND, 0);
            // The normal in-time is endHour plus 30 minutes. When the start is today and nobody
            // checks out today, the current time from nowTime is used instead.
            calendar0.add(calendar0.MINUTE, 30);

            String endHour1 = new SimpleDateFormat("HH:mm:ss").format(calendar0.getTime());

            if (list.contains(AppUtils.parseDateToMillis(startTimeView.getText().toString()))) {
                //不处理
            } else if (startTimeView.getText().toString().equals(AppUtils.normalizeDate(nowTime))) {
                endHour1 = AppUtils.extractTime(nowTime);
            }

            if (guestCount == 2) {
                json.put("reserveNameTwo", secondNameEdit.getText().toString().trim());
            }
            json.put("realName", nameEdit.getText().toString());
            // "#.00" always writes two decimals, so 240 is sent as "240.00".
            json.put("price", new DecimalFormat("#.00").format(totalPrice));
            json.put("hotelId", hotelId);
            if (isRenew) {
                json.put("xuzhuId", xuzhuOrderId);
                json.put("xuzhu", true);

                // Undoes the 30-minute offset, so a renewal checks in exactly at endHour.
                calendar0.add(Calendar.MINUTE, -30);
                String endHour2 = (new SimpleDateFormat("HH:mm:ss")).format(calendar0.getTime());

                json.put("inTime", startTimeView.getText().toString() + " " + endHour2);
            } else {
                json.put("inTime", startTimeView.getText().toString() + " " + endHour1);
            }
            if (longStaySwitch.isChecked()) {
                // Tonight-only checks out on the start date itself at the raw endHour string.
                json.put("outTime", startTimeView.getText().toString() + " " + endHour);
            } else {
                json.put("outTime", endTimeView.getText().toString() + " " + endHour);
            }
            // The spinner position indexes the parallel arrays filled in fillData, so their order
            // must match the spinner entries. With no deal list the spinner is empty and 0 is sent.
            json.put("thirdId", sourceSpinner.getSelectedItemPosition() < 0 ? 0 : thirdDealIds[sourceSpinner.getSelectedItemPosition()]);
            json.put("payType", "3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject envelope = new JSONObject();
        try {
            envelope.put("mwh", AesCipher.getInstance().encrypt(json.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat ss2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss sss");
        Log.e("endTime", ss2.format(new Date()));
        params.add(new BasicNameValuePair("jsonStr", envelope.toString()));
        Log.e("json", envelope.toString());
        task.setParmer(params);
        task.execute(request);
        task.setTaskFinishedListener(new ITaskFinishedListener() {
            @Override
            public void onTaskFinished(TaskResult taskResult) {
                if (taskResult != null && taskResult.resultObj != null) {
                    DebugLog.logError("json", (String) taskResult.resultObj);
                    BaseResponse res = new Gson().fromJson((String) taskResult.resultObj, BaseResponse.class);
                    if (res.mwh != null && !res.mwh.equals("")) {
                        String json = "";
                        try {
                            json = AesCipher.getInstance().decrypt(res.mwh);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(OrderActivity.this, R.string.net_error);
                            return;
                        }
                        final OrderResponse res1 = new Gson().fromJson(json, OrderResponse.class);
                        if (res1.code == 200) {

                            // The dialog reuses the two lines of roomDetailView. Both labels are
                            // five characters long, so the same prefix length strips each of them.
                            String[] timeLines = roomDetailView.getText().toString().split("\n");
                            String roomTime = timeLines[0].substring("入住时间：".length());
                            String outTime = timeLines[1].substring("入住时间：".length());
                            String phone = phoneEdit.getText().toString();
                            String name = nameEdit.getText().toString();
                            // The second name is shown whenever it is non-blank, whatever
                            // guestCount is.
                            if (!secondNameEdit.getText().toString().trim().equals("")) {
                                name += "\n";
                                name += secondNameEdit.getText().toString();
                            }
                            // Confirm sends the unlock code for the order the server returned;
                            // cancel cancels that same order.
                            final OrderConfirmDialog dialog = new OrderConfirmDialog(OrderActivity.this, R.style.DialogView);
                            dialog.setOrderInfo(roomTime, outTime, phone, name);
                            dialog.setTitleText("确认提交");
                            dialog.setCancelable(false);
                            dialog.setOnConfirmListener(new OrderConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onClick() {
                                    sendUnlockCode(res1.data);
                                }
                            });
                            dialog.setOnCancelClickListener(new OrderConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onClick() {
                                    cancelOrder(res1.data, 0);
                                }
                            });
                            dialog.show();
                        } else {
                            ToastUtil.show(OrderActivity.this, res1.text);
                        }
                    } else {
                        ToastUtil.show(OrderActivity.this, res.text);
                    }
                } else {
                    ToastUtil.show(OrderActivity.this, R.string.net_error);
                }
            }
        });
    }

    /**
     * Assigned in bindViews; it holds the refund or midnight notice that recalcPrice and the
     * switch listener rewrite.
     */
    private TextView tipView;

    /**
     * Sends plain JSON with no mwh envelope and reads the response straight into
     * RoomInTimeResponse. On 200 it replaces inTimes and nowTime with the server's values before
     * refreshTimeState.
     */
    public void loadRoomInTimes() {
        //网络请求
        RequestTask task = new RequestTask(OrderActivity.this, new JsonStrParser());
        task.setProgressDialog(progressDialog);

        //请求参数设置
        TaskParam request = new TaskParam();
        request.put("param_url", AppConstants.ORDER_TIME_ROOM_QUERY_URL);
        request.put("param_http_method", "POST");

        //post请求参数设置
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        try {
            json.put("versionCode", AppUtils.getVersionCode(OrderActivity.this));
            json.put("versionType", 2);
            json.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
            json.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.add(new BasicNameValuePair("jsonStr", json.toString()));
        task.setParmer(params);
        task.execute(request);
        task.setTaskFinishedListener(new ITaskFinishedListener() {
            @Override
            public void onTaskFinished(TaskResult taskResult) {
                if (taskResult != null && taskResult.resultObj != null) {
                    DebugLog.logError("json", (String) taskResult.resultObj);
                    RoomInTimeResponse res1 = new Gson().fromJson((String) taskResult.resultObj, RoomInTimeResponse.class);
                    if (res1.code == 200) {
                        inTimes = res1.datas;
                        nowTime = res1.nowTime;
                        refreshTimeState();
                    } else {
                        ToastUtil.show(OrderActivity.this, res1.text);
                    }
                } else {
                    ToastUtil.show(OrderActivity.this, R.string.net_error);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        KyptApplication.getInstance().addActivity(this);

        // Missing extras default to 0. An order being edited then overrides the room, hotel and
        // guest count, and its midnight fields go into a fresh RoomEntity.
        roomId = getIntent().getIntExtra("roomId", 0);
        hotelId = getIntent().getIntExtra("hotelId", 0);
        roomPrice = getIntent().getDoubleExtra("price", 0);
        roomEntity = (RoomEntity) getIntent().getSerializableExtra("roomData");
        orderUpdate = (OrderEntity) getIntent().getSerializableExtra("orderUpdate");
        if (orderUpdate != null) {
            roomId = orderUpdate.roomId;
            hotelId = orderUpdate.hotelId;
            guestCount = orderUpdate.reserveNum;
            roomEntity = new RoomEntity();
            roomEntity.midnightDay = orderUpdate.midnightDay;
            roomEntity.midnightHour = orderUpdate.midnightHour;
        }
        isRenew = getIntent().getBooleanExtra("xuzhu", false);

        setTitleBar("订单信息");

        // The order matters: the views must exist before fillData, the defaults before the switch
        // listener, and server data arrives last to correct dates and price.
        bindViews();
        fillData();
        bindListeners();
        loadRoomInTimes();
        // The tonight-only switch row stays hidden unless the midnight choice dialog in
        // refreshTimeState reveals it.
        timeSwitchLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting midnightPopup lets the tonight-only choice dialog show again if this
        // instance's state is reused.
        midnightPopup = 0;
    }
}
