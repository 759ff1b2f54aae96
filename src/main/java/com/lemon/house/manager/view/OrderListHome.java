/*
 * Drives a paged list of hotel orders and the actions staff can run on each order. onCreate reads
 * the list type and builds the pull-to-refresh list. initAdapter then wires OrderAdapter's action
 * callbacks and schedules the first load. Pull-down reloads page 1 and pull-up requests the next
 * page, both through loadOrders. Row actions either open another activity or show a ConfirmDialog
 * whose confirm sends a POST through RequestTask. Most such calls wrap the payload with AesCipher
 * under "mwh", and on success set a new state number on the adapter row at the captured position.
 * The pageNo field and the actionPopup field are shared between the request callbacks, the refresh
 * handler and the popup handlers.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.adapter.OrderAdapter;
import com.lemon.house.manager.util.AesCipher;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.entity.OrderEntity;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.response.BaseResponse;
import com.lemon.house.manager.response.OrderResponse;
import com.lemon.house.manager.widget.ConfirmDialog;
import com.lemon.house.manager.widget.PullToRefresh;
import com.lemon.house.manager.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own list item click listener and pull-to-refresh listener; bindListeners registers
 * both on the views found in initList.
 */
public class OrderListHome extends BaseActivity implements
        AdapterView.OnItemClickListener, PullToRefresh.OnRefreshListener {

    private PullToRefreshListView pullListView;
    private ListView listView;
    private OrderAdapter orderAdapter;
    /**
     * Holds the most recently shown action popup. The popup's button handlers and the
     * global-layout listener read this field, so they always act on the latest popup rather than
     * one captured locally.
     */
    PopupWindow actionPopup;
    /**
     * Sent to the server as "pageSize" on every list query; rows per page.
     */
    private int pageSize = 10;
    /**
     * 1-based page number for the next query. onRefresh sets it to 1 or increments it before
     * loadOrders runs, and loadOrders decrements it again when a later page fails or comes back
     * empty.
     */
    private int pageNo = 1;
    private int lastPageNo = 1;

    /**
     * Moves the popup's up and down arrows so they point at the centre of the anchor. The anchor's
     * screen x is turned into an offset from the popup's left edge. For example, with the popup at
     * x=100, the anchor at x=160 with width 80 and an arrow 20 wide: anchorX=60 and
     * xPos=60+40-10=90. Widths and positions are only valid after layout, which is why the global
     * layout listener in showActionPopup calls this.
     */
    private void positionArrow(PopupWindow popup,
                               View popMenu, View showAnchor) {

        View ivUpArrow = popMenu.findViewById(R.id.up_arrow);
        View ivDownArrow = popMenu.findViewById(R.id.down_arrow);

        int anchorX = 0;

        int[] location = new int[2];
        popMenu.getLocationOnScreen(location);

        anchorX = location[0];

        location = new int[2];
        showAnchor.getLocationOnScreen(location);

        anchorX = location[0] - anchorX;
        int xPos = anchorX + showAnchor.getWidth() / 2 - ivUpArrow.getWidth()
                / 2;

        // When the window placed the popup above the anchor, the down arrow is shown under it;
        // otherwise the up arrow is shown on top. The hidden arrow stays INVISIBLE, so it still
        // takes up its space.
        boolean isAbove = popup.isAboveAnchor();

        ivUpArrow.setVisibility(isAbove ? View.INVISIBLE : View.VISIBLE);
        ivDownArrow.setVisibility(isAbove ? View.VISIBLE : View.INVISIBLE);

        // The existing LayoutParams objects are changed in place, so both arrows must sit directly
        // in a RelativeLayout; any other parent makes these casts throw ClassCastException.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ivUpArrow
                .getLayoutParams();
        param.leftMargin = xPos;

        param = (RelativeLayout.LayoutParams) ivDownArrow.getLayoutParams();
        param.leftMargin = xPos;
    }

    /**
     * Passes the order and its roomEntity under "order" and "room". It uses a plain startActivity,
     * so no result comes back to onActivityResult.
     */
    private void openDetail(final OrderEntity entity) {

        Intent intent = new Intent(OrderListHome.this, OrderDetailActivity.class);
        intent.putExtra("order", entity);
        intent.putExtra("room", entity.roomEntity);
        startActivity(intent);
    }

    /**
     * The dialog is not cancelable, so it can only be closed through its buttons. Only the confirm
     * button leads to updateOrder for the same entity and row position.
     */
    private void confirmCheckIn(final OrderEntity entity,final int position) {
        ConfirmDialog dialog = new ConfirmDialog(this, R.style.DialogView);
        dialog.setMessage("确定此订单修改为立即入住？");
        dialog.setConfirmText("确认");
        dialog.setCancelable(false);
        dialog.setTitle("温馨提示");
        dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                updateOrder(entity,position);
            }
        });
        dialog.show();
    }

    /**
     * Hands the whole order to HuanfangActivity under "data"; no result is requested.
     */
    private void openHuanfang(final OrderEntity entity) {
        Intent intent = new Intent(OrderListHome.this, HuanfangActivity.class);
        intent.putExtra("data", entity);
        startActivity(intent);
    }

    /**
     * Confirming runs uploadGuestInfo. Like the other dialogs it cannot be dismissed with back.
     */
    private void confirmUpload(final OrderEntity entity, final int position) {
        ConfirmDialog dialog = new ConfirmDialog(this, R.style.DialogView);
        dialog.setMessage("客人信息已上传至公安网？");
        dialog.setConfirmText("已上传");
        dialog.setCancelable(false);
        dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                uploadGuestInfo(entity,position);

            }
        });
        dialog.show();
    }

    /**
     * Starts OrderActivity for a result, with OrderDetailActivity.resultCode used as the request
     * code. It passes the order, its roomPrice and a true "xuzhu" flag.
     */
    private void openOrderEdit(final OrderEntity entity){
        Intent intent = new Intent(this, OrderActivity.class);
        intent.putExtra("orderUpdate", entity);
        intent.putExtra("price", entity.roomPrice);
        intent.putExtra("xuzhu", true);
        startActivityForResult(intent, OrderDetailActivity.resultCode);
    }

    /**
     * The message depends on who created the order: a staff order (managerId not 0) gets the short
     * prompt, a guest order (managerId 0) the longer one.
     */
    private void confirmCheckOut(final OrderEntity entity,final int position) {
        String str = "";
        if (entity.managerId != 0) {
            str = "确认退房？";
        } else {
            str = "此单为客人订单，确认客人退房？";
        }
        ConfirmDialog dialog = new ConfirmDialog(this, R.style.DialogView);
        dialog.setMessage(str);
        dialog.setConfirmText("退房");
        dialog.setCancelable(false);
        dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                checkOut(entity,position);
            }
        });
        dialog.show();
    }

    /**
     * The row position is sent as "index" so that onActivityResult can find the same adapter row
     * when the detail screen returns.
     */
    private void openRefund(final OrderEntity entity, final int position) {

        Intent intent = new Intent(OrderListHome.this, OrderDetailActivity.class);
        intent.putExtra("order", entity);
        intent.putExtra("room", entity.roomEntity);
        intent.putExtra("type", "tuikuan");
        intent.putExtra("formFlag",1);
        intent.putExtra("index", position);
        startActivityForResult(intent, OrderDetailActivity.resultCode);
    }

    /**
     * Confirming runs sendUnlockCode for the same entity and position.
     */
    private void confirmOpenRoom(final OrderEntity entity,final int position) {

        ConfirmDialog dialog = new ConfirmDialog(this, R.style.DialogView);
        dialog.setMessage("订单创建成功，确认开房？");
        dialog.setConfirmText("确认开房");
        dialog.setCancelable(false);
        dialog.setTitle("温馨提示");
        dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                sendUnlockCode(entity,position);
            }
        });
        dialog.show();
    }


    /**
     * Unlike the other order updates, the body is plain JSON holding only the order id, not
     * wrapped with AesCipher. It still travels in the "jsonStr" form field. A 200 code sets state
     * 7 on the row at position.
     */
    private void updateOrder(final OrderEntity entity, final int position) {
        RequestTask task = new RequestTask(this, new JsonStrParser());
        task.setProgressDialog(progressDialog);
        TaskParam param = new TaskParam();
        param.put("param_url", AppConstants.ORDER_RESERVE_CHECK_URL);
        param.put("param_http_method", "POST");
        List<NameValuePair> parmer = new ArrayList<NameValuePair>();
        JSONObject jo = new JSONObject();

        // A failed put is only printed, and the request is still sent with whatever keys were
        // added before the failure.
        try {
            jo.put("id", entity.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        parmer.add(new BasicNameValuePair("jsonStr", jo
                .toString()));
        task.setParmer(parmer);
        task.execute(param);
        task.setTaskFinishedListener(new ITaskFinishedListener() {

            @Override
            public void onTaskFinished(TaskResult taskResult) {
                // A null task result or body means the request did not complete, so only the
                // network error toast is shown. Otherwise the body is parsed directly as a
                // BaseResponse, and its code decides between a state change and showing the server
                // text.
                if (taskResult != null && taskResult.resultObj != null) {
                    DebugLog.logError("json", (String) taskResult.resultObj);
                    Gson gson = new Gson();
                    BaseResponse response = gson.fromJson((String) taskResult.resultObj,
                            BaseResponse.class);
                    if (response.code == 200) {
                        orderAdapter.setOrderState(7,position);
                        ToastUtil.show(OrderListHome.this, "已修改！");
                    } else {
                        ToastUtil.show(OrderListHome.this, response.getText());
                    }
                } else {
                    ToastUtil.show(OrderListHome.this, R.string.net_error);
                }
            }
        });
    }

    /**
     * Sends roomId and orderId encrypted. The reply is decrypted and parsed a second time before
     * its code is checked; a 200 code sets state 2 on the row.
     */
    private void uploadGuestInfo(final OrderEntity entity,final int position) {
        RequestTask task = new RequestTask(this, new JsonStrParser());
        task.setProgressDialog(progressDialog);
        TaskParam param = new TaskParam();
        param.put("param_url", AppConstants.ORDER_UPDATE_URL);
        param.put("param_http_method", "POST");
        List<NameValuePair> parmer = new ArrayList<NameValuePair>();
        JSONObject jo = new JSONObject();

        try {
            jo.put("roomId", entity.roomId);
            jo.put("orderId", entity.orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If encryption throws, requestJo stays an empty object and is still sent as "jsonStr".
        JSONObject requestJo = new JSONObject();
        try {
            requestJo.put(
                    "mwh",
                    AesCipher.getInstance()
                            .encrypt(jo.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        parmer.add(new BasicNameValuePair("jsonStr", requestJo
                .toString()));
        task.setParmer(parmer);
        task.execute(param);
        task.setTaskFinishedListener(new ITaskFinishedListener() {

            @Override
            public void onTaskFinished(TaskResult taskResult) {
                if (taskResult != null && taskResult.resultObj != null) {
                    DebugLog.logError("json", (String) taskResult.resultObj);
                    Gson gson = new Gson();
                    BaseResponse response = gson.fromJson((String) taskResult.resultObj,
                            BaseResponse.class);

                    // A reply without an "mwh" value is treated as an unencrypted failure, so the
                    // outer response's text is shown.
                    if (response.mwh != null && !response.mwh.equals("")) {
                        String result = "";
                        try {
                            result = AesCipher
                                    .getInstance().decrypt(response.mwh);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(OrderListHome.this, R.string.net_error);
                            // Returning here keeps a reply that cannot be decrypted from changing
                            // the row state.
                            return;
                        }
                        response = gson.fromJson(result,
                                BaseResponse.class);
                        if (response.code == 200) {
                            orderAdapter.setOrderState(2,position);
                        } else {
                            ToastUtil.show(OrderListHome.this, response.text);
                        }

                    } else {
                        ToastUtil.show(OrderListHome.this, response.text);
                    }

                } else {
                    ToastUtil.show(OrderListHome.this, R.string.net_error);
                }
            }
        });
    }

    /**
     * Sends the version fields, the hotelIds string from preferences (empty when missing) and the
     * order id, wrapped under "mwh". A decrypted 200 code sets state 3 on the row.
     */
    private void cancelOrder(final OrderEntity entity,final int position) {
        RequestTask task = new RequestTask(this, new JsonStrParser());
        task.setProgressDialog(progressDialog);
        TaskParam param = new TaskParam();
        param.put("param_url", AppConstants.ORDER_CANCEL_URL);
        param.put("param_http_method", "POST");
        List<NameValuePair> parmer = new ArrayList<NameValuePair>();
        JSONObject jo = new JSONObject();

        try {
            jo.put("versionCode", AppUtils.getVersionCode(this));
            jo.put("versionType", 2);
            jo.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
            jo.put("id", entity.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject requestJo = new JSONObject();
        try {
            requestJo.put(
                    "mwh",
                    AesCipher.getInstance()
                            .encrypt(jo.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        parmer.add(new BasicNameValuePair("jsonStr", requestJo
                .toString()));
        task.setParmer(parmer);
        task.execute(param);
        task.setTaskFinishedListener(new ITaskFinishedListener() {

            @Override
            public void onTaskFinished(TaskResult taskResult) {
                if (taskResult != null && taskResult.resultObj != null) {
                    DebugLog.logError("json", (String) taskResult.resultObj);
                    Gson gson = new Gson();
                    BaseResponse response = gson.fromJson((String) taskResult.resultObj,
                            BaseResponse.class);
                    if (response.mwh != null && !response.mwh.equals("")) {
                        String result = "";
                        try {
                            result = AesCipher
                                    .getInstance().decrypt(response.mwh);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(OrderListHome.this, R.string.net_error);
                            return;
                        }
                        response = gson.fromJson(result,
                                BaseResponse.class);
                        if (response.code == 200) {
                            orderAdapter.setOrderState(3,position);
                        } else {
                            ToastUtil.show(OrderListHome.this, response.text);
                        }

                    } else {
                        ToastUtil.show(OrderListHome.this, response.text);
                    }

                } else {
                    ToastUtil.show(OrderListHome.this, R.string.net_error);
                }
            }
        });
    }

    /**
     * MODE_BOTH enables both pull-down and pull-up. listView is the inner ListView that gets the
     * adapter, the click listener and the empty view.
     */
    private void initList() {
        pullListView = (PullToRefreshListView) findViewById(R.id.list);
        pullListView.setMode(PullToRefreshListView.MODE_BOTH);
        listView = pullListView.getRefreshableView();
    }

    /**
     * Sends roomId, id and hotelId along with the version fields and hotelIds, wrapped under
     * "mwh". A decrypted 200 code sets state 6 on the row. Errors go through the same
     * decrypt-then-check steps as the other calls.
     */
    private void checkOut(final OrderEntity entity,final int position) {
        RequestTask task = new RequestTask(this, new JsonStrParser());
        task.setProgressDialog(progressDialog);
        TaskParam param = new TaskParam();
        param.put("param_url", AppConstants.ORDER_CHECKOUT_URL);
        param.put("param_http_method", "POST");
        List<NameValuePair> parmer = new ArrayList<NameValuePair>();
        JSONObject jo = new JSONObject();

        try {
            jo.put("versionCode", AppUtils.getVersionCode(this));
            jo.put("versionType", 2);
            jo.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
            jo.put("roomId", entity.roomId);
            jo.put("id", entity.id);
            jo.put("hotelId", entity.hotelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject requestJo = new JSONObject();
        try {
            requestJo.put(
                    "mwh",
                    AesCipher.getInstance()
                            .encrypt(jo.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        parmer.add(new BasicNameValuePair("jsonStr", requestJo
                .toString()));
        task.setParmer(parmer);
        task.execute(param);
        task.setTaskFinishedListener(new ITaskFinishedListener() {

            @Override
            public void onTaskFinished(TaskResult taskResult) {
                if (taskResult != null && taskResult.resultObj != null) {
                    DebugLog.logError("json", (String) taskResult.resultObj);
                    Gson gson = new Gson();
                    BaseResponse response = gson.fromJson((String) taskResult.resultObj,
                            BaseResponse.class);
                    if (response.mwh != null && !response.mwh.equals("")) {
                        String result = "";
                        try {
                            result = AesCipher
                                    .getInstance().decrypt(response.mwh);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(OrderListHome.this, R.string.net_error);
                            return;
                        }
                        BaseResponse decrypted = gson.fromJson(result,
                                BaseResponse.class);
                        if (decrypted.code == 200) {
                            orderAdapter.setOrderState(6,position);
                        } else {
                            ToastUtil.show(OrderListHome.this, decrypted.text);
                        }

                    } else {
                        ToastUtil.show(OrderListHome.this, response.text);
                    }

                } else {
                    ToastUtil.show(OrderListHome.this, R.string.net_error);
                }
            }
        });
    }

    /**
     * Must run after initList, because both views it uses are assigned there.
     */
    private void bindListeners() {
        pullListView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Sends the room, order, stay times, managerId, a payType of "3" and hotelId. The decrypted
     * reply is parsed as an OrderResponse. A 200 code sets state 2 on the row and shows a toast;
     * any other decrypted code changes nothing and shows no message.
     */
    private void sendUnlockCode(final OrderEntity entity,final int position) {
        RequestTask task = new RequestTask(this, new JsonStrParser());
        task.setProgressDialog(progressDialog);
        TaskParam param = new TaskParam();
        param.put("param_url", AppConstants.ORDER_MODIFY_URL);
        param.put("param_http_method", "POST");
        List<NameValuePair> parmer = new ArrayList<NameValuePair>();
        JSONObject jo = new JSONObject();

        try {
            jo.put("versionCode", AppUtils.getVersionCode(this));
            jo.put("versionType", 2);
            jo.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
            jo.put("roomId", entity.roomId);
            jo.put("orderId", entity.orderId);
            // On a key not yet present, accumulate stores the value just as put would. A second
            // accumulate on the same key would turn it into an array.
            jo.accumulate("inTime", entity.inTime);
            jo.accumulate("outTime", entity.outTime);
            jo.put("managerId", entity.managerId);
            jo.accumulate("payType", "3");
            jo.put("hotelId", entity.hotelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject requestJo = new JSONObject();
        try {
            requestJo.put(
                    "mwh",
                    AesCipher.getInstance()
                            .encrypt(jo.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        parmer.add(new BasicNameValuePair("jsonStr", requestJo
                .toString()));
        task.setParmer(parmer);
        task.execute(param);
        task.setTaskFinishedListener(new ITaskFinishedListener() {

            @Override
            public void onTaskFinished(TaskResult taskResult) {
                if (taskResult != null && taskResult.resultObj != null) {
                    DebugLog.logError("json", (String) taskResult.resultObj);
                    Gson gson = new Gson();
                    BaseResponse response = gson.fromJson((String) taskResult.resultObj,
                            BaseResponse.class);
                    if (response.mwh != null && !response.mwh.equals("")) {
                        String result = "";
                        try {
                            result = AesCipher
                                    .getInstance().decrypt(response.mwh);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(OrderListHome.this, R.string.net_error);
                            return;
                        }

                        OrderResponse dataInfo = gson.fromJson(result,
                                OrderResponse.class);
                        if (dataInfo.code == 200) {
                            orderAdapter.setOrderState(2,position);
                            ToastUtil.show(OrderListHome.this, "短信开锁码已发送！");
                        }
                    } else {
                        ToastUtil.show(OrderListHome.this, response.text);
                    }

                } else {
                    ToastUtil.show(OrderListHome.this, R.string.net_error);
                }
            }
        });
    }


    /**
     * The adapter starts empty and is attached before the first load. Every callback below except
     * checkIn first reads "roleId" from hotelPrefs; roles 2 and 8 get a no-permission toast and
     * the action stops. A missing roleId reads as 0 and passes. refreshData at the end schedules
     * the first page load.
     */
    private void initAdapter() {
        orderAdapter = new OrderAdapter(this, new ArrayList<OrderEntity>());
        listView.setAdapter(orderAdapter);
        orderAdapter.setListener(new OrderAdapter.OrderActionListener() {

            @Override
            public void resendLockCode(final OrderEntity entity,final int position) {
                if (hotelPrefs.getInt("roleId", 0) == 2 || hotelPrefs.getInt("roleId", 0) == 8) {
                    ToastUtil.show(OrderListHome.this, "无操作权限");
                    return;
                }
                openDetail(entity);
            }

            @Override
            public void cancelOrder(final OrderEntity entity,final int position) {
                if (hotelPrefs.getInt("roleId", 0) == 2 || hotelPrefs.getInt("roleId", 0) == 8) {
                    ToastUtil.show(OrderListHome.this, "无操作权限");
                    return;
                }
                // The OrderListHome.this qualifier calls the activity's private cancelOrder.
                // Without it, the call would go to this listener method and recurse.
                OrderListHome.this.cancelOrder(entity,position);
            }

            @Override
            public void confirmOpen(final OrderEntity entity,final int position) {
                if (hotelPrefs.getInt("roleId", 0) == 2 || hotelPrefs.getInt("roleId", 0) == 8) {
                    ToastUtil.show(OrderListHome.this, "无操作权限");
                    return;
                }
                confirmOpenRoom(entity,position);
            }

            @Override
            public void checkOut(final OrderEntity entity,final int position) {
                if (hotelPrefs.getInt("roleId", 0) == 2 || hotelPrefs.getInt("roleId", 0) == 8) {
                    ToastUtil.show(OrderListHome.this, "无操作权限");
                    return;
                }
                confirmCheckOut(entity,position);
            }

            @Override
            public void refund(final OrderEntity entity,final int position) {

                if (hotelPrefs.getInt("roleId", 0) == 2 || hotelPrefs.getInt("roleId", 0) == 8) {
                    ToastUtil.show(OrderListHome.this, "无操作权限");
                    return;
                }
                openRefund(entity, position);
            }

            @Override
            public void extendStay(final OrderEntity entity,final int position) {
                if (hotelPrefs.getInt("roleId", 0) == 2 || hotelPrefs.getInt("roleId", 0) == 8) {
                    ToastUtil.show(OrderListHome.this, "无操作权限");
                    return;
                }
                openOrderEdit(entity);
            }

            @Override
            public void verifyIdentity(final OrderEntity entity,final int position) {
                if (hotelPrefs.getInt("roleId", 0) == 2 || hotelPrefs.getInt("roleId", 0) == 8) {
                    ToastUtil.show(OrderListHome.this, "无操作权限");
                    return;
                }
                confirmUpload(entity,position);
            }

            @Override
            public void changeRoom(final OrderEntity entity,final int position) {
                if (hotelPrefs.getInt("roleId", 0) == 2 || hotelPrefs.getInt("roleId", 0) == 8) {
                    ToastUtil.show(OrderListHome.this, "无操作权限");
                    return;
                }
                openHuanfang(entity);
            }

            // Goes straight to the check-in confirmation.
            @Override
            public void checkIn(final OrderEntity entity,final int position) {
                confirmCheckIn(entity,position);
            }

            @Override
            public void showMoreMenu(final OrderEntity entity,final int position, View anchor, List<String> labels,
                                     List<String> labelValues) {

                if (hotelPrefs.getInt("roleId", 0) == 2 || hotelPrefs.getInt("roleId", 0) == 8) {
                    ToastUtil.show(OrderListHome.this, "无操作权限");
                    return;
                }
                // The popup gets no click handler, and each button dispatches on its own tag.
                // labelValues is indexed by a button's child position in btn_lay, not by its place
                // in labels, so it needs an entry for every visible button's index.
                showActionPopup(anchor, null, labels, entity,position, labelValues);
            }
        });
        refreshData();
    }

    /**
     * Starts the refresh spinner instead of a progress dialog. The query body is plain JSON sent
     * as "jsonStr". listType 1 adds "ruzhu":1 and any other value adds "yuding":1. hotelId comes
     * from preferences (0 when missing), and pageNo and pageSize come from the fields.
     */
    private void loadOrders() {
        pullListView.setRefreshing(true);

        RequestTask task = new RequestTask(this, new JsonStrParser());
        TaskParam param = new TaskParam();
        param.put("param_url", AppConstants.ORDER_MANAGER_QUERY_URL);
        param.put("param_http_method", "POST");
        List<NameValuePair> parmer = new ArrayList<NameValuePair>();

        JSONObject jo = new JSONObject();
        try {
            jo.put("versionCode", AppUtils.getVersionCode(this));
            jo.put("versionType", 2);
            jo.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
            if (listType == 1) {
                jo.put("ruzhu", 1);
            } else {
                jo.put("yuding", 1);
            }
            jo.put("hotelId", hotelPrefs.getInt("hotelId", 0));
            jo.put("pageNo", pageNo);
            jo.put("pageSize", pageSize);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        parmer.add(new BasicNameValuePair("jsonStr",
                jo.toString()));
        DebugLog.logError("json",jo.toString());
        task.setParmer(parmer);
        task.execute(param);
        task.setTaskFinishedListener(new ITaskFinishedListener() {

            @Override
            public void onTaskFinished(TaskResult taskResult) {
                // Stopping the spinner first means it ends on every outcome, including failures.
                pullListView.onRefreshComplete();
                if (taskResult != null && taskResult.resultObj != null) {
                    DebugLog.logError("json", (String) taskResult.resultObj);
                    Gson gson = new Gson();
                    OrderResponse response = gson.fromJson((String) taskResult.resultObj,
                            OrderResponse.class);
                    if (response.code == 200) {

                        // The empty view is inflated and added to the list's parent only once.
                        // That happens the first time page 1 comes back with no rows; later empty
                        // loads reuse it.
                        if (pageNo == 1 && response.datas.size() == 0 && listView.getEmptyView() == null) {
                            View emptyLay = LayoutInflater.from(OrderListHome.this).inflate(R.layout.empty_lay, null);
                            ((ViewGroup) listView.getParent()).addView(emptyLay);
                            listView.setEmptyView(emptyLay);
                        }

                        // Page 1 replaces the rows and later pages append to them. Any non-empty
                        // load then resets the three order counters in hotelPrefs to 0, and commit
                        // writes them synchronously.
                        if (response.datas.size()>0) {
                            if(pageNo == 1){
                                orderAdapter.clear();
                                orderAdapter.addOrders(response.datas);
                            }else{
                                orderAdapter.addOrders(response.datas);
                            }
                            hotelPrefs.edit().putInt("inOrderNum",0).putInt("outOrderNum",0).putInt("canelOrderNum",0).commit();
                        } else {
                            // An empty first page clears stale rows. An empty later page
                            // shows a toast, and pageNo goes back to the last page loaded.
                            if(pageNo == 1){
                                orderAdapter.clear();
                            }
                            else {
                                pageNo--;
                                ToastUtil.show(OrderListHome.this, "已到尾页！");
                            }
                        }
                    } else {
                        // Rolling pageNo back keeps the next pull-up on the same page. For
                        // example, a failed request for page 3 leaves pageNo at 2, so the next
                        // pull-up asks for 3 again. Page 1 is never decremented.
                        if (pageNo > 1)
                            pageNo--;
                        ToastUtil.show(OrderListHome.this, response.text);
                    }
                } else {
                    if (pageNo > 1)
                        pageNo--;
                    ToastUtil.show(OrderListHome.this, R.string.net_error);
                }
            }
        });
    }

    /**
     * Set from the intent's "type" extra, default 0, in onCreate before the first load runs.
     */
    private int listType;
    /**
     * Inflates item_pop and shows only the buttons in btn_lay whose tag appears in names; the rest
     * are set GONE. The popup is sized to its measured content, shown below the anchor, and its
     * arrow is placed after the first layout. The new window replaces actionPopup and is also
     * returned.
     */
    public PopupWindow showActionPopup(View showAnchor,
                                       final View.OnClickListener actionHandler, List<String> names,
                                       final OrderEntity entity,final int position, final List<String> labelValues) {
        LayoutInflater inflater = LayoutInflater.from(showAnchor.getContext());
        final View popupView = inflater.inflate(R.layout.item_pop,null);
        final LinearLayout btnLay = (LinearLayout) popupView
                .findViewById(R.id.btn_lay);


        for (int i = 0; i < btnLay.getChildCount(); i++) {
            final TextView button = (TextView) btnLay.getChildAt(i);
            // Every child of btn_lay must be a TextView with a non-null tag; otherwise the cast or
            // toString fails.
            if (names.contains(button.getTag().toString())) {
                button.setText(labelValues.get(i));
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Routes by tag to the same helpers the adapter callbacks use. The popup
                        // is dismissed after any tap, including a tag that matches none of the
                        // cases.
                        if (button.getTag().equals("huanfang_btn")) {
                            openHuanfang(entity);
                        } else if (button.getTag().equals("zhifu")) {
                            confirmOpenRoom(entity,position);
                        } else if (button.getTag().equals("lijiruzhu_btn")) {
                            confirmCheckIn(entity,position);
                        } else if (button.getTag().equals("btn")) {
                            openDetail(entity);
                        } else if (button.getTag().equals("tuikuan_btn")) {
                            openRefund(entity, position);
                        } else if (button.getTag().equals("tuifang_btn")) {
                            confirmCheckOut(entity,position);
                        } else if (button.getTag().equals("xuzhu_btn")) {
                            openOrderEdit(entity);
                        } else if (button.getTag().equals("shenhe_btn")) {
                            confirmUpload(entity, position);
                        } else if (button.getTag().equals("quxiao")) {
                            cancelOrder(entity, position);
                        }
                        actionPopup.dismiss();
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }

        }

        // Passing UNSPECIFIED as both specs lets the content take its natural size. The measured
        // width and height then fix the window size.
        popupView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);

        actionPopup = new PopupWindow(popupView, popupView.getMeasuredWidth(),
                popupView.getMeasuredHeight(), false);

        // A tap on the popup's own background, outside any button, dismisses it.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionPopup.dismiss();
            }
        });

        // Screen positions are only known after layout. The listener removes itself after the
        // first pass, so the arrow is placed once and not on every relayout.
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        positionArrow(actionPopup, popupView, showAnchor);
                        popupView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });

        // Outside-touch dismissal needs a background drawable on older Android releases. Setting
        // focusable to false leaves focus with the activity.
        actionPopup.setBackgroundDrawable(new ColorDrawable());
        actionPopup.setOutsideTouchable(true);
        actionPopup.setTouchable(true);
        actionPopup.setFocusable(false);
        // Returning false hands every touch on to the popup's normal handling.
        actionPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The window drops below the anchor, or opens above it when there is not enough room;
        // positionArrow reads which one happened through isAboveAnchor.
        actionPopup.showAsDropDown(showAnchor);
        return actionPopup;
    }


    @Override
    public void onRefresh() {
        // Any mode other than the two pull directions does nothing.
        switch (pullListView.getCurrentMode()) {
            case PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH:
                // pulled down: reload from the first page
                lastPageNo = pageNo;
                pageNo = 1;
                loadOrders();
                break;
            case PullToRefreshListView.MODE_PULL_UP_TO_REFRESH:
                // pulled up: load the next page
                pageNo++;
                loadOrders();
                break;
            default:
                break;
        }
    }

    /**
     * The load runs 500 ms later on the calling thread's looper. MODE_PULL_DOWN_TO_REFRESH makes the list
     * behave as after a pull-down, and pageNo is reset so the list is replaced.
     */
    public void refreshData() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                pullListView.setCurrentMode(PullToRefreshListView.MODE_PULL_DOWN_TO_REFRESH);
                pullListView.autoRefresh();
                pageNo = 1;
                loadOrders();
            }
        }, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == OrderDetailActivity.resultCode) {
            try {
                int  index = data.getIntExtra("index",0);
                orderAdapter.setOrderState(10, index);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        listType = getIntent().getIntExtra("type", 0);
        initList();

        bindListeners();
        initAdapter();
        setTitleBar("当前订单");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
        OrderEntity entity = (OrderEntity) orderAdapter.getItem(position);
        Intent intent = new Intent(OrderListHome.this, OrderDetailActivity.class);
        intent.putExtra("order", entity);
        intent.putExtra("room", entity.roomEntity);
        startActivity(intent);
    }
}
