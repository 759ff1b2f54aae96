/*
 * Shows the static unlock-help layout under its own title bar, with no further logic.
 */
package com.lemon.house.manager.view;

import android.os.Bundle;

import com.lemon.house.manager.R;

public class HelpWechatActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helpwechat);
		setTitleBar("开锁帮助");
	}
}
