/*
 * Login screen. onCreate loads the layout and prefills the name and password from whichever role's
 * store has a saved user name, then binds listeners and starts a version check. The role radio
 * decides which preference store credentials are shown from, saved to or cleared from, and which
 * home screen opens after login. Requests go through RequestTask with the JSON body sent as one
 * "jsonStr" form field, and the replies are parsed with Gson. When a newer version exists, a
 * dialog can start ApkDownloadTask, which downloads the package to APK_PATH and hands it to the
 * system installer.
 */
package com.lemon.house.manager.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.util.PasswordUtil;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.widget.ConfirmDialog;
import com.lemon.house.manager.http.ITaskFinishedListener;
import com.lemon.house.manager.http.JsonStrParser;
import com.lemon.house.manager.http.RequestTask;
import com.lemon.house.manager.http.TaskParam;
import com.lemon.house.manager.http.TaskResult;
import com.lemon.house.manager.http.common.AsyncTask;
import com.lemon.house.manager.response.LoginResponse;
import com.lemon.house.manager.response.VersionResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity implements
		View.OnClickListener {
    //按钮
    private Button loginButton;
    //用户名
    private EditText nameEdit;
    //密码
	private EditText passEdit;
	//忘记密码
	private TextView resetPassView;
	/**
	 * Checked means hotelPrefs and HomeActivity; otherwise supplierPrefs and HomeKeFangActivity
	 * are used.
	 */
	private RadioButton hotelRadio;
	private RadioButton supplierRadio;
	private RadioGroup roleGroup;
	private String hotelName = "";
	//城市
	private String lastCity = "";
	//纬度
	private double lastLat;
	//经度
    private double lastLng;
   
    /********************************检查版本更新*******************************/
    private void showUpdateDialog(final String apkUrl, String content) {
		// setCancelable(false) leaves the two buttons as the way out: confirm starts the download,
		// cancel closes the login screen.
		ConfirmDialog confrimDialog = new ConfirmDialog(this,R.style.DialogView);
		confrimDialog.setContentText(content);
		confrimDialog.setConfirmText("更新");
		confrimDialog.setCancelable(false);
		confrimDialog.setOnConfirmClickListener(new ConfirmDialog.OnConfirmListener() {
			
			@Override
			public void onClick() {
				// A new task is created on every confirm, and it keeps this activity for its
				// dialog, resources and installer intent.
				ApkDownloadTask apkDownloadTask = new ApkDownloadTask(UserLoginActivity.this);
				apkDownloadTask.execute(apkUrl);
			}
		});
		confrimDialog.setOnCancelClickListener(new ConfirmDialog.OnConfirmListener() {
			
			@Override
			public void onClick() {
				finish();
			}
		});
		confrimDialog.show();
	}
    /**
	 * APK 下载 (also About's 更新)
	 */
	static class ApkDownloadTask extends AsyncTask<String,Integer,String>{
		/**
		 * The task is a static nested class, so this field is its only reference to the activity.
		 */
		private final Activity activity;
		/**
		 * Created in onPreExecute; the background and progress callbacks expect it to exist
		 * already.
		 */
		private ProgressDialog downloadDialog;

		ApkDownloadTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(String ...params) {
			// Result contract: null means the file was fully written; any other value is the error
			// text, which onPostExecute treats as failure.
			String apkUrl = params[0];
			OutputStream fos = null;
			try {
				// An old package at APK_PATH is deleted first; errors here are ignored so the
				// download still runs.
				File file = new File(AppConstants.APK_PATH);
				if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
			}
			downloadDialog.setProgress(0);  
			HttpGet getHttpResponse = null;
			try {
				URI uri = new URI(apkUrl);
				URL url = uri.toURL();
				getHttpResponse = new HttpGet(url.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpClient httpClient = new DefaultHttpClient();
			InputStream is = null;
			try {
				HttpEntity entity = httpClient.execute(getHttpResponse).getEntity();
				
				// The content length is the denominator of the percentage. Example: total
				// 2,048,000 bytes and process 1,024,000 give 1,024,000 * 100 / 2,048,000 = 50.
				long total = entity.getContentLength();  
                is = entity.getContent();  
                	
                // Reads in chunks of 1 KB; each chunk read (ch bytes, possibly fewer than 1024) is
                // written to the file before the next one.
                byte[] buf = new byte[1024];  
                	
                File file = new File(AppConstants.APK_PATH);
                fos = new FileOutputStream(file);  
                	 
                int ch = -1;  
                int process = 0;  
                while ((ch = is.read(buf)) != -1) { 
                    	
                    fos.write(buf, 0, ch);  
                    process += ch;  
                    // The 100L makes the multiplication long, so process * 100 does not overflow
                    // an int once more than about 21 MB have been read.
                    publishProgress((int) (process * 100L / total));  
                        
                }   
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return e.toString();
			} catch (IOException e) {
				e.printStackTrace();
				return e.toString();
			}finally{
				// Flushes before closing. Close errors are only logged and do not change the
				// result already chosen.
				try {
					if (fos != null) fos.flush();
					if (is != null) is.close();
					if (fos != null) fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Horizontal style with the default maximum of 100 matches the 0 to 100 percentages
			// sent by publishProgress.
			downloadDialog = new ProgressDialog(activity);   
			// 设置进度条风格，风格为水平进度条   
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        // 设置ProgressDialog 提示信息  
			downloadDialog.setTitle(activity.getResources().getString(R.string.update_p_title));
			downloadDialog.setMessage(activity.getResources().getString(R.string.update_p_content));  
	        // 设置ProgressDialog 是否可以按退回按键取消  
			downloadDialog.setCancelable(false);  
	        // 显示  
			downloadDialog.show();
			
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is the percentage published from doInBackground.
			downloadDialog.setProgress(values[0]);  
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed whether the download worked or not.
			downloadDialog.dismiss();
			// a failed download (its error as the result) installs nothing
			if (result != null) {
				Toast.makeText(activity, activity.getResources().getString(R.string.update_down), Toast.LENGTH_LONG).show();
				return;
			}
			try {
		        // Mode 644 lets every user read the file, not only the owner, so the installer
		        // process can open it.
		        String command = "chmod 644 " + AppConstants.APK_PATH;  
		        Runtime runtime = Runtime.getRuntime();  
		        runtime.exec(command);  
		  
		        Intent intent = new Intent();  
		        // A VIEW intent with the package-archive MIME type gives the file to the system
		        // installer. NEW_TASK is set because the intent is started from the task, not from
		        // a click handler in the activity.
		        intent.setAction("android.intent.action.VIEW");  
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		        intent.setDataAndType(Uri.fromFile(new File(AppConstants.APK_PATH)), "application/vnd.android.package-archive");  
		        activity.startActivity(intent);  
			} catch (Exception e) {
				 // Any failure while launching shows the same message as a failed download.
				 Toast.makeText(activity, activity.getResources().getString(R.string.update_down), Toast.LENGTH_LONG).show();
			}
		}
		
	}
    /********************************检查版本更新*******************************/  
	private void initViews()
	{
		// login reads lastLat and lastLng from these values.
		hotelName = KyptApplication.channelName;
		lastCity = KyptApplication.deviceId + KyptApplication.appVersionName;
		lastLat = KyptApplication.screenDensityRatio;
		lastLng = KyptApplication.screenScale;
		nameEdit = (EditText)findViewById(R.id.edit_name);
		passEdit = (EditText)findViewById(R.id.edit_pass);
		loginButton = (Button)findViewById(R.id.login);
		loginButton.setVisibility(View.VISIBLE);
		resetPassView = (TextView)findViewById(R.id.chongzhi);
		hotelRadio = (RadioButton)findViewById(R.id.jiudian);
		supplierRadio = (RadioButton)findViewById(R.id.gonghuoshang);
		roleGroup = (RadioGroup)findViewById(R.id.rg);
		// The hotel store is checked first: if both stores hold a user name, the hotel credentials
		// and radio win.
		if(hotelPrefs.getString("userName", "")!=null&&!hotelPrefs.getString("userName", "").equals(""))
		{
			nameEdit.setText(hotelPrefs.getString("userName", ""));
			passEdit.setText(hotelPrefs.getString("passWord", ""));
			// The radio listener is not bound yet (bindListeners runs after initViews), so
			// checking here does not trigger its field overwrite.
			hotelRadio.setChecked(true);
		}
		else if(supplierPrefs.getString("userName", "")!=null&&!supplierPrefs.getString("userName", "").equals(""))
		{
			nameEdit.setText(supplierPrefs.getString("userName", ""));
			passEdit.setText(supplierPrefs.getString("passWord", ""));
			supplierRadio.setChecked(true);
		}
	}
	
	private void bindListeners()
	{
		loginButton.setOnClickListener(this);
		resetPassView.setOnClickListener(this);
		// Switching role replaces both fields with that role's saved values, or empty text when
		// nothing is saved. Any id other than jiudian counts as the supplier role.
		roleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.jiudian:
					nameEdit.setText(hotelPrefs.getString("userName", ""));
					passEdit.setText(hotelPrefs.getString("passWord",""));
					break;
				default:
					nameEdit.setText(supplierPrefs.getString("userName", ""));
					passEdit.setText(supplierPrefs.getString("passWord", ""));
					break;
				}
			}
		});
	}
	
	/**
	 * Check for updates version
	 */
	private void checkVersion()
	{
			// The body is sent as one form field, "jsonStr", holding the JSON text.
			final RequestTask task = new RequestTask(this,new JsonStrParser());
			TaskParam p0 = new TaskParam();
			p0.put("param_url", AppConstants.VERSION_QUERY_URL);
			p0.put("param_http_method", "POST");
			List<NameValuePair> parmer = new ArrayList<NameValuePair>();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("versionCode", AppUtils.getVersionCode(UserLoginActivity
						.this));
				jsonObj.put("versionType", 2);
				jsonObj.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
				jsonObj.put("type", 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			parmer.add(new BasicNameValuePair("jsonStr", jsonObj.toString()));
			task.setParmer(parmer);
			task.execute(p0);
			DebugLog.logError("parms", jsonObj.toString());
			task.setTaskFinishedListener(new ITaskFinishedListener() {

				@Override
				public void onTaskFinished(TaskResult result) {
					// A null result or result object is reported as a network error.
					if (null != result&& null != result.resultObj) {
						Gson gson = new Gson();
						VersionResponse response = gson.fromJson((String) result.resultObj,VersionResponse.class);
						// Offers an update whenever the first entry's version differs from the
						// installed version code. A 200 reply must therefore carry at least one
						// entry in datas.
						if (response.code == 200
								&& response.datas.get(0).version != AppUtils
										.getVersionCode(UserLoginActivity.this)) {
							showUpdateDialog(response.datas.get(0).url,response.datas.get(0).des);
						}
					} else {
						ToastUtil.show(UserLoginActivity.this,R.string.net_error);
					}
				}
			});
	}
	
	public void login()
	{
		// The shared progress dialog from BaseActivity is handed to the task.
		final RequestTask task = new RequestTask(this,new JsonStrParser());
		task.setProgressDialog(progressDialog);
		TaskParam param = new TaskParam();
		String loginUrl;
		if (hotelRadio.isChecked())
		{
			loginUrl = AppConstants.MANAGER_LOGIN_URL;
		}
		else
		{
			loginUrl = AppConstants.MERCHANT_LOGIN_URL;
		}
		param.put("param_url", AppConstants.MANAGER_LOGIN_URL);
		param.put("param_http_method", "POST");
		List<NameValuePair> parmer = new ArrayList<NameValuePair>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("versionCode", AppUtils.getVersionCode(UserLoginActivity.this));
			jsonObj.put("versionType", 2);
			jsonObj.put("hotelIds", hotelPrefs.getString("hotelIds", ""));
			jsonObj.put("userName", nameEdit.getText().toString().trim());
			// The password is encrypted with PasswordUtil for the request, while saveLoginInfo
			// below receives the plain trimmed text.
			jsonObj.put("passWord", PasswordUtil.encrypt(passEdit.getText().toString().trim()));
			jsonObj.put("pushuserId", hotelPrefs.getString("pushuserId", ""));
			// Both push fields carry the same stored pushuserId value.
			jsonObj.put("pushId", hotelPrefs.getString("pushuserId", ""));
			jsonObj.put("deviceType", 1);
			jsonObj.put("lastIp", AppUtils.getLocalIp());
			jsonObj.put("lastCity",KyptApplication.deviceId + KyptApplication.appVersionName);
			jsonObj.put("lastLng", lastLng);
			jsonObj.put("lastLat", lastLat);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parmer.add(new BasicNameValuePair("jsonStr", jsonObj.toString()));
		task.setParmer(parmer);
		task.execute(param);
		task.setTaskFinishedListener(new ITaskFinishedListener() {

			@Override
			public void onTaskFinished(TaskResult result) {
				// The raw reply is logged before it is parsed.
				if (null != result&& null != result.resultObj) {
					DebugLog.logError("json", (String)result.resultObj);
					Gson gson = new Gson();
					LoginResponse response = gson.fromJson((String) result.resultObj,LoginResponse.class);
			        if(response.code==200)
			        {
			        	// The radio is read when the reply arrives, so the role checked at that
			        	// moment decides the store and the home screen.
			        	if (hotelRadio.isChecked()) {
			        		// userType is set before the permission check, so it keeps its value
			        		// even when login is refused.
			        		KyptApplication.userType = 1;
							// The hotel role needs qiantai == 1; otherwise the user gets a toast
							// and stays on this screen.
							if(response.data.qiantai==1)
							{
								AppUtils.saveLoginInfo(UserLoginActivity.this,hotelPrefs, response, passEdit.getText().toString().trim(), true);
								Intent intent = new Intent(UserLoginActivity.this,HomeActivity.class);
								startActivity(intent);
								finish();
							}else
							{
								ToastUtil.show(UserLoginActivity.this, "无权限登录前台");
							}
						} else {
							KyptApplication.userType = 2;
							// The supplier role needs kefang == 1, and qingsao from the reply is
							// passed on to the home screen.
							if(response.data.kefang==1)
							{
								AppUtils.saveLoginInfo(UserLoginActivity.this,supplierPrefs, response, passEdit.getText().toString().trim(), true);
								Intent intent = new Intent(UserLoginActivity.this,HomeKeFangActivity.class);
								intent.putExtra("qingsao", response.qingsao);
								startActivity(intent);
								finish();
							}else
							{
								ToastUtil.show(UserLoginActivity.this, "无权限登录客房部");
							}
						}
			        }
			        else
			        {
			        	if (hotelRadio.isChecked()) {
			        		// A failed login clears the whole hotel store, including the hotelIds
			        		// and pushuserId values that later requests send.
			        		hotelPrefs.edit().clear().commit();
			        	}else
			        	{
			        		// Clears all saved supplier values, so the next launch has nothing to
			        		// prefill for this role.
			        		supplierPrefs.edit().clear().commit();
			        	}
			        	ToastUtil.show(UserLoginActivity.this, response.text);
			        }
				} else {
					ToastUtil.show(UserLoginActivity.this, R.string.net_error);
				} 	
			}
		});
	}
	
	@SuppressLint("NewApi") 
	@Override
	public void onClick(View v) {
		// Login needs network, then a non-empty name, then a non-empty password, checked in that
		// order so only the first problem is shown.
		switch (v.getId()) {
		case R.id.login:
			if(AppUtils.isNetworkAvailable(this))
			{
				if (nameEdit.getText().toString().equals("")) {
					ToastUtil.show(UserLoginActivity.this, "请输入用户名");
				} else if (passEdit.getText().toString().equals("")) {
					Toast.makeText(UserLoginActivity.this, "请输入密码",Toast.LENGTH_SHORT).show();
				} else {
					login();
				}
			}else
			{
				Toast.makeText(UserLoginActivity.this, "无网络，请检查网络！",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.chongzhi:
			// Opens FindPassActivity without waiting for a result.
			startActivity(new Intent(UserLoginActivity.this,FindPassActivity.class));
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("NewApi") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must load before initViews and setTitleBar, because both look up views by id.
		setContentView(R.layout.activity_userlogin);
		KyptApplication.getInstance().addActivity(this);
		// Debug mode is switched on every time this screen is created.
		KyptApplication.debugMode = true;
		initViews();
		setTitleBar("用户登录");
		// Must follow setTitleBar, which is what assigns backLayout.
		backLayout.setVisibility(View.GONE);
		bindListeners();
		// The version check runs on every creation, alongside anything the user does on the form.
		checkVersion();
	}
}
