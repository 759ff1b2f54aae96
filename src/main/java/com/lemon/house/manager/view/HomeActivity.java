/*
 * Runs the home screen: onCreate builds the tile grid from hotelPrefs values, attaches badge
 * views, may show a trial-period dialog and a Monday fee reminder, and requests the room list so
 * its size can be cached back into hotelPrefs. Taps on the tiles, counters and the online button
 * all go through one onClick switch, which opens other screens, dials a number or asks to confirm
 * the switch online. onResume asks the server for fresh check-in and reservation counts and shows
 * or hides badges from counts stored in prefs. The counters first show the cached pref values from
 * init and are then overwritten by each successful server reply. The three request methods follow
 * one pattern: a JSON object is serialized into a single jsonStr form field and posted through a
 * RequestTask, and a listener parses the reply with Gson and acts only when code is 200.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DateUtil;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.LoginResponse;
import com.lemon.house.manager.response.RoomResponse;
import com.lemon.house.manager.widget.ChoiceDialog;
import com.lemon.house.manager.widget.ConfirmDialog;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as the click listener for every tile, so setOnClick must run only after initView has
 * assigned the views; otherwise setOnClickListener would be called on null fields.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout fangtailayout;
    private LinearLayout dingdanlayout;
    private LinearLayout caiwulayout;
    private LinearLayout mingxilayout;
    private LinearLayout chaxunlayout;
    private LinearLayout fankuilayout;
    private LinearLayout xiaoxilayout;
    private LinearLayout jiaobanlayout;
    private LinearLayout yuangongguanlilayout;
    private LinearLayout kaifangtongjilayout;
    private ImageView fuwu;
    /**
     * Badges are built in onCreate after initView because they wrap layouts found there, and
     * onResume uses them afterwards; weijiaobanjilu wraps the dingdan tile, not the jiaoban tile.
     */
    private BadgeView wuxiaoxiaoxi;
    private BadgeView weicaiwujilu;
    private BadgeView weijiaobanjilu;
    private LinearLayout yuangong_lay;
    private ImageView shangxian;
    private TextView year;
    private TextView day;
    private TextView ruzhuCount;
    private TextView yudingCount;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always take the hint branch.
     */
    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit; for example, a press at 10000 ms stores 10000, and a
        // second at 11500 gives 1500, which exits, while one at 12500 gives 2500, which shows the
        // hint again and resets exitTime.
        if ((System.currentTimeMillis() - exitTime) > 2000) {

            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Clears the application's debug flag and asks the application to finish its
            // activities before finishing this one, so a double back leaves the app instead of
            // returning to an earlier screen.
            KyptApplication.debugMode = false;
            KyptApplication.getInstance().finishAllActivities();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The title comes from the stored hotel name, falling back to an empty string, and the
        // back area inherited from BaseActivity is hidden on this screen.
        setTitleBar(hotelPrefs.getString("hotelname", ""));
        backLayout.setVisibility(View.GONE);

        // 初始化组件
        initView();
        // 设置点击
        setOnClick();
        // init writes into ruzhuCount and yudingCount, so it depends on initView having run first.
        init();

        wuxiaoxiaoxi = new BadgeView(this, xiaoxilayout);

        weicaiwujilu = new BadgeView(this, caiwulayout);

        weijiaobanjilu = new BadgeView(this, dingdanlayout);
        // The room list is requested once per creation, not on each resume, so roomSize is
        // refreshed only when this activity is recreated.
        RoomCount();

        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");

        // The reminder needs both a non-zero receivables count and today's weekday string from
        // DateUtil matching the Monday label; for example, receivables 3 gives a message with 3
        // orders and 3 * 28 = 84 yuan.
        String date = s.format(new Date());
        String week = DateUtil.getWeekOfDate(date);

        if (hotelPrefs.getInt("receivables", 0) != 0 && week.equals("星期一")) {
            final ChoiceDialog dialog1 = new ChoiceDialog(HomeActivity.this, R.style.DialogView);
            dialog1.setMessage("您有" + hotelPrefs.getInt("receivables", 0) + "个订单的平台服务费未交，共" + hotelPrefs.getInt("receivables", 0) * 28 + "元");
            dialog1.setCancelText("关闭");
            // Single-button mode, with both button texts set to close and no confirm listener
            // attached.
            dialog1.setSingleButton(true);
            dialog1.setConfirmText("关闭");
            dialog1.show();
        }
    }

    /**
     * 初始化组件
     */
    private void initView() {
        ruzhuCount = (TextView) findViewById(R.id.ruzhuCount);
        yudingCount = (TextView) findViewById(R.id.yudingCount);

        year = (TextView) findViewById(R.id.year);
        day = (TextView) findViewById(R.id.day);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; on March 5 the day view shows "3.5" after
        // two line breaks, and the year view has a trailing line break.
        year.setText(calendar.get(Calendar.YEAR) + "\n");
        day.setText("\n\n" + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH));

        shangxian = (ImageView) findViewById(R.id.shangxian);

        // An official value of 0, which is also the value when the key is missing, shows the
        // online button and a trial dialog on every creation.
        if (hotelPrefs.getInt("official", 0) == 0) {
            shangxian.setVisibility(View.VISIBLE);
            // This local day shadows the day TextView field and is final so the confirm listener
            // can read it; runDay 3 leaves 4 days, while runDay 7 or more gives 0 or less and the
            // used-up message.
            final int day = 7 - hotelPrefs.getInt("runDay", 0);
            final String str = day > 0 ? "剩余" + day + "天测试时间，如需正式上线，请点击正式上线！" : "测试天数已用完，将正式上线！";
            final ChoiceDialog dialog = new ChoiceDialog(HomeActivity.this, R.style.DialogView);
            dialog.setMessage(str);
            dialog.setCancelText("确定");
            dialog.setSingleButton(true);
            dialog.setConfirmText("确定");
            dialog.setOnConfirmListener(new ChoiceDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // While trial days remain, confirming only closes the dialog; once they are
                    // used up, confirming also posts the switch request through UseTime2.
                    if (day > 0) {
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        // 调用切换正式环境接口
                        UseTime2();
                    }
                }
            });
            dialog.show();
        } else {
            shangxian.setVisibility(View.GONE);
        }

        fangtailayout = (LinearLayout) findViewById(R.id.fangtai);
        dingdanlayout = (LinearLayout) findViewById(R.id.dingdan);
        caiwulayout = (LinearLayout) findViewById(R.id.caiwu);
        mingxilayout = (LinearLayout) findViewById(R.id.mingxi);
        chaxunlayout = (LinearLayout) findViewById(R.id.chaxun);
        fankuilayout = (LinearLayout) findViewById(R.id.fankui);
        xiaoxilayout = (LinearLayout) findViewById(R.id.xiaoxi);
        jiaobanlayout = (LinearLayout) findViewById(R.id.jiaoban);
        yuangongguanlilayout = (LinearLayout) findViewById(R.id.yuangongguanli);
        kaifangtongjilayout = (LinearLayout) findViewById(R.id.kaifangtongji);
        yuangong_lay = (LinearLayout) findViewById(R.id.yuangong_lay);
        fuwu = (ImageView) findViewById(R.id.fuwu);
        // The staff area is shown only when isdefault is 1, 5 or 2; any other value, including the
        // default 0 for a missing key, hides it.
        if (hotelPrefs.getInt("isdefault", 0) == 1 || hotelPrefs.getInt("isdefault", 0) == 5 || hotelPrefs.getInt("isdefault", 0) == 2) {
            yuangong_lay.setVisibility(View.VISIBLE);
        } else {
            yuangong_lay.setVisibility(View.GONE);
        }
    }

    /**
     * 设置监听器
     */
    private void setOnClick() {
        fangtailayout.setOnClickListener(this);
        dingdanlayout.setOnClickListener(this);
        caiwulayout.setOnClickListener(this);
        mingxilayout.setOnClickListener(this);
        chaxunlayout.setOnClickListener(this);
        fankuilayout.setOnClickListener(this);
        xiaoxilayout.setOnClickListener(this);
        jiaobanlayout.setOnClickListener(this);
        yuangongguanlilayout.setOnClickListener(this);
        kaifangtongjilayout.setOnClickListener(this);
        fuwu.setOnClickListener(this);
        ruzhuCount.setOnClickListener(this);
        yudingCount.setOnClickListener(this);
        shangxian.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void init() {
        // Shows the counts cached in prefs right away; concatenating with "" turns the int into
        // text, and UseTime later replaces it with the server values.
        ruzhuCount.setText("" + hotelPrefs.getInt("inNum", 0));
        yudingCount.setText("" + hotelPrefs.getInt("orderNum", 0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fangtai:
                // 房态
                startActivity(new Intent(HomeActivity.this, FangTaiActivity.class));
                break;
            case R.id.dingdan:
                startActivity(new Intent(HomeActivity.this, OrderFragmentActivity.class));
                break;
            case R.id.caiwu:
                startActivity(new Intent(HomeActivity.this, CaiWuActivity.class));
                // 账单
                break;
            case R.id.mingxi:
                // 账户明细
                startActivity(new Intent(HomeActivity.this, AccoutDetailActivity.class));
                break;
            case R.id.chaxun:
                // The chaxun and kaifangtongji tiles both open the same date-choice screen.
                startActivity(new Intent(HomeActivity.this, OrderDateChooseActivity1.class));
                break;
            case R.id.fankui:
                // 报表反馈
                startActivity(new Intent(HomeActivity.this, Hotel_BaoBiao_Activity.class));
                break;
            case R.id.xiaoxi:
                // roleId 2 or 8 gets a no-permission toast instead of the message screen.
                if (hotelPrefs.getInt("roleId", 0) == 2 || hotelPrefs.getInt("roleId", 0) == 8) {
                    ToastUtil.showToast(HomeActivity.this, "无操作权限");
                } else {
                    // 消息
                    startActivity(new Intent(HomeActivity.this, ProblemOrderListFragment.class));
                }
                break;
            case R.id.jiaoban:
                startActivity(new Intent(HomeActivity.this, JiaoBanListActivity.class));
                break;
            case R.id.yuangongguanli:
                Intent staffIntent = new Intent(HomeActivity.this, StaffManagerListActivity.class);
                staffIntent.putExtra("type", 1);
                startActivity(staffIntent);
                break;
            case R.id.kaifangtongji:
                startActivity(new Intent(HomeActivity.this, OrderDateChooseActivity1.class));
                break;
            case R.id.fuwu:
                // Opens the dialer with the number filled in rather than placing a call, so no
                // call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")));
                break;
            case R.id.ruzhuCount:
                // A counter that reads "0" does nothing when tapped; otherwise OrderListHome opens
                // with type 1 for check-ins, or type 2 from the reservation counter below.
                if (!ruzhuCount.getText().toString().equals("0")) {
                    Intent inIntent = new Intent(HomeActivity.this, OrderListHome.class);
                    inIntent.putExtra("type", 1);
                    startActivity(inIntent);
                }
                break;
            case R.id.yudingCount:
                if (!yudingCount.getText().toString().equals("0")) {
                    Intent orderIntent = new Intent(HomeActivity.this, OrderListHome.class);
                    orderIntent.putExtra("type", 2);
                    startActivity(orderIntent);
                }
                break;
            case R.id.shangxian:
                // This confirm dialog cannot be cancelled with back, and confirming posts the
                // switch-online request.
                final ConfirmDialog dialog = new ConfirmDialog(HomeActivity.this, R.style.DialogView);
                dialog.setMessage("确认正式上线？");
                dialog.setConfirmText("确认");
                dialog.setTitle("温馨提示");
                dialog.setCancelable(false);
                dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // 调用切换正式环境接口
                        UseTime2();
                    }

                });
                dialog.show();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 刷新入住和预订数量
        UseTime();
        // 判断有无收益信息
        if (hotelPrefs.getInt("billNum", 0) > 0) {
            weicaiwujilu.setText(hotelPrefs.getInt("billNum", 0) + "");
            weicaiwujilu.setTextSize(8);
            weicaiwujilu.show();
        } else {
            if (weicaiwujilu != null)
                weicaiwujilu.hide();
        }

        // 判断有无订单通知信息
        if (hotelPrefs.getInt("inOrderNum", 0) <= 0 && hotelPrefs.getInt("outOrderNum", 0) <= 0 && hotelPrefs.getInt("canelOrderNum", 0) <= 0) {
            if (weijiaobanjilu != null)
                weijiaobanjilu.hide();
        } else {
            weijiaobanjilu.setText(" ");
            weijiaobanjilu.setTextSize(8);
            weijiaobanjilu.show();
        }
    }

    /**
     * 刷新入住和预订数量
     */
    private void UseTime() {
        // 声明参数对象
        org.json.JSONObject jobj = new org.json.JSONObject();
        // 实例化请求任务
        RequestTask rt = new RequestTask(this, new JsonStrParser());
        // 声明任务参数对象
        TaskParam param = new TaskParam();
        // 设置请求地址url
        param.put("param_url", AppConstants.RELOAD_INDEX_URL);
        // 设置请求方式
        param.put("param_http_method", "POST");
        // 声明请求参数对象
        List<NameValuePair> parmers = new ArrayList<NameValuePair>();
        // If a put throws JSONException the trace is printed and the request is still sent,
        // without the remaining fields.
        try {
            jobj.put("versionCode", AppUtils.getVersionCode(HomeActivity.this));
            jobj.put("versionType", 2);
            jobj.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
            jobj.put("hotelId", hotelPrefs.getInt("hotelId", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 设置请求参数对象
        parmers.add(new BasicNameValuePair("jsonStr", jobj.toString()));
        // The whole JSON payload travels as the single jsonStr form field.
        rt.setParmer(parmers);
        // 执行异步方法传入参数
        rt.execute(param);
        // Logging happens after execute, and the finish listener is attached after execute as
        // well.
        DebugLog.logError("parms", jobj.toString());
        // 设置任务完成监听
        rt.setTaskFinishedListener(new ITaskFinishedListener() {
            @Override
            public void onTaskFinished(TaskResult result) {
                // A null result or null resultObj shows the network-error toast; a reply whose
                // code is not 200 changes nothing and shows no message.
                if (result != null && result.resultObj != null) {
                    Gson gson = new Gson();
                    LoginResponse response = gson.fromJson((String) result.resultObj, LoginResponse.class);
                    if (response.code == 200) {
                        // Only the two counter texts change here; the inNum and orderNum values
                        // cached in prefs are not updated.
                        ruzhuCount.setText("" + response.inNum);
                        yudingCount.setText("" + response.orderNum);
                    }
                } else {
                    ToastUtil.showToast(HomeActivity.this, R.string.net_error);
                }
            }
        });
    }

    /**
     * 切换正式环境
     */
    private void UseTime2() {
        // 声明参数对象
        org.json.JSONObject jobj = new org.json.JSONObject();
        // 实例化请求任务
        RequestTask rt = new RequestTask(this, new JsonStrParser());
        // 设置进度条对话框
        rt.setProgressDialog(progressDialog);
        // 声明任务参数对象
        TaskParam param = new TaskParam();
        // 设置请求地址url
        param.put("param_url", AppConstants.CLEAR_DATA_URL);
        // 设置请求方式
        param.put("param_http_method", "POST");
        // 声明请求参数对象
        List<NameValuePair> parmers = new ArrayList<NameValuePair>();
        try {
            jobj.put("versionCode", AppUtils.getVersionCode(HomeActivity.this));
            jobj.put("versionType", 2);
            jobj.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
            // The same stored hotelId is sent here under the key id, while the other two requests
            // send it as hotelId.
            jobj.put("id", hotelPrefs.getInt("hotelId", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 设置请求参数对象
        parmers.add(new BasicNameValuePair("jsonStr", jobj.toString()));
        rt.setParmer(parmers);
        // 执行异步方法传入参数
        rt.execute(param);
        DebugLog.logError("parms", jobj.toString());
        // 设置任务完成监听
        rt.setTaskFinishedListener(new ITaskFinishedListener() {
            @Override
            public void onTaskFinished(TaskResult result) {
                if (result != null && result.resultObj != null) {
                    Gson gson = new Gson();
                    LoginResponse response = gson.fromJson((String) result.resultObj, LoginResponse.class);
                    // On success the online button is hidden and UseTime runs again so the
                    // counters reflect the server state after the switch.
                    if (response.code == 200) {
                        shangxian.setVisibility(View.GONE);
                        ToastUtil.showToast(HomeActivity.this, "已切换为正式环境！");
                        UseTime();
                    }
                } else {
                    ToastUtil.showToast(HomeActivity.this, R.string.net_error);
                }
            }
        });
    }

    /**
     * 获取房间数量
     */
    private void RoomCount() {
        // 声明参数对象
        org.json.JSONObject jobj = new org.json.JSONObject();
        // 实例化请求任务
        RequestTask rt = new RequestTask(this, new JsonStrParser());
        // 声明任务参数对象
        TaskParam param = new TaskParam();
        // 设置请求地址url
        param.put("param_url", AppConstants.ROOM_LIST_URL);
        // 设置请求方式
        param.put("param_http_method", "POST");
        // 声明请求参数对象
        List<NameValuePair> parmers = new ArrayList<NameValuePair>();
        try {
            jobj.put("versionCode", AppUtils.getVersionCode(HomeActivity.this));
            jobj.put("versionType", 2);
            jobj.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
            jobj.put("hotelId", hotelPrefs.getInt("hotelId", 0));
            // Asks for one page of up to 1000 rooms, and the size of the returned list is what
            // gets stored.
            jobj.put("pageNo", 1);
            jobj.put("pageSize", 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 设置请求参数对象
        parmers.add(new BasicNameValuePair("jsonStr", jobj.toString()));
        rt.setParmer(parmers);
        // 执行异步方法传入参数
        rt.execute(param);
        DebugLog.logError("parms", jobj.toString());
        // 设置任务完成监听
        rt.setTaskFinishedListener(new ITaskFinishedListener() {
            @Override
            public void onTaskFinished(TaskResult result) {
                // Unlike the other two requests, a failed call here shows no toast and leaves
                // roomSize untouched.
                if (result != null && result.resultObj != null) {
                    Gson gson = new Gson();
                    RoomResponse response = gson.fromJson((String) result.resultObj, RoomResponse.class);
                    if (response.code == 200) {
                        // An empty list does not overwrite roomSize, so the previous stored count,
                        // or none, stays in place.
                        if (response.datas.size() > 0) {
                            hotelPrefs.edit().putInt("roomSize", response.datas.size()).commit();
                        }
                    }
                }
            }
        });
    }

}
