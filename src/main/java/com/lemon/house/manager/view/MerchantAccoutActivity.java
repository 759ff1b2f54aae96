/*
 * Supplier account screen that shows a balance read from supplierPrefs and links to detail,
 * withdrawal and commodity screens. The withdrawal screen receives the balance and the stored bank
 * card fields. When it returns with its result code, the withdrawn amount is subtracted from the
 * shown balance. Pressing back twice within two seconds closes every activity the application
 * tracks.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.entity.MerchantEntity;

/**
 * 我的账户界面
 */
public class MerchantAccoutActivity extends BaseActivity implements OnClickListener {

    private TextView totalPriceText, detailText, withdrawText, commodityText;
    private double totalPrice;
    private LinearLayout accountLayout;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows it.
     */
    private long lastBackTime = 0L;

    private void findViews() {
        totalPriceText = (TextView) findViewById(R.id.totalPrice);
        detailText = (TextView) findViewById(R.id.mingxi);
        withdrawText = (TextView) findViewById(R.id.tixian);
        commodityText = (TextView) findViewById(R.id.shangpin);
        accountLayout = (LinearLayout) findViewById(R.id.root);
    }

    private void showTotalPrice() {

        // Stored as a float and widened to double; a missing key gives 0.
        totalPrice = supplierPrefs.getFloat("totalPrice", 0);
        totalPriceText.setText("" + totalPrice);
    }

    private void initListener() {
        detailText.setOnClickListener(this);
        withdrawText.setOnClickListener(this);
        commodityText.setOnClickListener(this);
    }

    /**
     * 提现
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, and the amount comes from the extra jine1. Example: a
        // balance of 500.0 and jine1 "200" give 300.0.
        if (resultCode == TiXianActivity.resultCode && data != null) {

            totalPrice = totalPrice - Double.parseDouble(data.getStringExtra("jine1"));
            totalPriceText.setText("" + totalPrice);

        }
    }

    @Override
    public void onBackPressed() {
        // The first press, or any press more than 2000 ms after the last toast, warns and restarts
        // the window; a press inside the window exits.
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
        } else {
            // 退出，销毁全部Activity，调用finish方法
            KyptApplication.getInstance().finishAllActivities();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mingxi:
                startActivity(new Intent(this, MerchantAccoutDetailActivity.class));
                break;
            case R.id.tixian: //提现
                Intent intent = new Intent(MerchantAccoutActivity.this, TiXianActivity.class);
                intent.putExtra("jine", totalPrice);
                intent.putExtra("ismer", 1);//供应商
                MerchantEntity card = new MerchantEntity();
                card.cardMan = supplierPrefs.getString("cardMan", "");
                card.cardFrom = supplierPrefs.getString("cardFrom", "");
                card.cardNo = supplierPrefs.getString("cardNo", "");
                intent.putExtra("data", card);
                // TiXianActivity.resultCode also serves as the request code; onActivityResult
                // checks it against the result code.
                startActivityForResult(intent, TiXianActivity.resultCode);
                break;
            case R.id.shangpin:
                startActivity(new Intent(this, MerchantCommodityDetailActivity.class));
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merchant_activity_account);
        setTitleBar("我的账户");
        findViews();
        initListener();
        showTotalPrice();
    }

}
