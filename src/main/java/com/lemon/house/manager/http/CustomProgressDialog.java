/*
 * A loading dialog with an optional tip text that can cancel a bound CusAsyncTask. bindTask stores
 * the task. When the user cancels the dialog, for example with the back key (touches outside are
 * ignored), onCancel calls task.cancel(true) and shows a toast. unbindTask drops the task without
 * cancelling it, yet shows the same toast.
 */
package com.lemon.house.manager.http;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lemon.house.manager.R;
import com.lemon.house.manager.http.common.CusAsyncTask;

public class CustomProgressDialog extends Dialog implements DialogInterface.OnCancelListener {

	private CusAsyncTask task;
	private String tips ;
	public CustomProgressDialog(Context context,
			String tips) {
		super(context, R.style.loading_dialog);
		this.tips = tips; 
	}
	
	/***
	 * 绑定任务，以取消时执行
	 */
	public void bindTask(CusAsyncTask task){
		this.task = task;
	}
	
	public void unbindTask(){
		if(null!=task){
			task = null;
			Toast.makeText(getContext(), R.string.task_tips_you_have_cancelled, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (null != task) {
			task.cancel(true);
			Toast.makeText(getContext(), R.string.task_tips_you_have_cancelled, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_progress_dilog_layout);
		// The tip is applied in onCreate, so it must be given to the constructor before the first
		// show; an empty tip keeps the layout's own text.
		if(!TextUtils.isEmpty(tips)){
			((TextView)findViewById(R.id.pd_tips)).setText(tips);
		}
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setOnCancelListener(this);
		// Centres the window and writes its attributes back so the gravity takes effect.
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		window.setAttributes(params);
	}
	
	/**
	 * 让窗口在父容器的中央显示
	 */
	public void showDialog(){
        WindowManager.LayoutParams lp = getWindow().getAttributes();  
        lp.gravity = Gravity.CENTER;  
        getWindow().setAttributes(lp); 
        this.show();
	}

}
