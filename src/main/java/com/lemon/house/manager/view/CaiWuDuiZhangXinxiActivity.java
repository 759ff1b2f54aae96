/*
 * Shows the payee's bank account details, read from the hotelPrefs keys "cardMan", "cardFrom" and
 * "cardNo", with the card number masked.
 */
package com.lemon.house.manager.view;

import android.os.Bundle;
import android.widget.TextView;

import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;

public class CaiWuDuiZhangXinxiActivity extends BaseActivity {

	private TextView accountNameView, bankNameView, cardNumberView;
	
	private void initViews(){
		accountNameView = (TextView) findViewById(R.id.kaihuming);
		bankNameView = (TextView) findViewById(R.id.kaihuhang);
		cardNumberView = (TextView) findViewById(R.id.kaihuzhanghao);
	}
	
	private void setupListeners(){
		
	}
	
	private void bindData(){
		accountNameView.setText(hotelPrefs.getString("cardMan", ""));
		bankNameView.setText(hotelPrefs.getString("cardFrom", ""));
		String cardNo = hotelPrefs.getString("cardNo", "");
		if(cardNo != null && !cardNo.equals("")){
			// Keeps the first and last four characters and puts twelve asterisks between them, so
			// a 16-character number displays as 20 characters.
			cardNumberView.setText(cardNo.substring(0, 4) + "************" + cardNo.substring(cardNo.length()-4));
		}else{
			// An absent or empty stored card number shows this placeholder instead.
			cardNumberView.setText("暂无信息");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caiwu_duizhangxinxi);
		KyptApplication.getInstance().addActivity(this);
		setTitleBar("收款人信息");
		initViews();
		bindData();
		setupListeners();
	}
}
