package com.lemon.house.manager.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import c.a.a.a_2;

import com.d.a.b.b_2;
import com.d.a.b.d_2;
import com.lemon.house.manager.R;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.view.LogingActivity;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.xiaomi.mipush.sdk.MiPushClient;

import in.srain.cube.image.c_2;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class KyptApplication extends Application {
	public static int userType = 0;
	public static String phonePattern = "^[1][3,4,5,7,8][0-9]{9}$";// 13, 14, 15, 17, 18
	public static boolean loginRequired = false;
	public static String appVersionName;
	public static boolean networkReady = true;
	public static boolean pushEnabled = false;
	public static boolean debugMode = false;
	public static String deviceId;
	public static String channelName;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static double screenScale = 0.0;
	public static double screenDensityRatio= 0.0;
	public static String cachePath = "";
	public static boolean splashShown = false;
	public static boolean patchLoaded = false;
	private static KyptApplication instance = null;
	private static KyptApplication lazyInstance;
	public static c_2 noticeImageLoader = null;
	public static c_2 avatarImageLoader = null;
	public static a_2 database=null;
	public List<Activity> activities = new LinkedList<Activity>();;

	private in.srain.cube.image.c.a_2 avatarImageConfig = null;
	private in.srain.cube.image.c.a_2 noticeImageConfig = null;
	public static KyptApplication getInstance() {
		if (lazyInstance == null) {
			lazyInstance = new KyptApplication();
		}
		return instance;
	}
	private  boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
	
    public void addActivity(Activity activity){
    	activities.add(activity);
    }
    
    
	public void initImageLoader(Context context) {  
        b_2 defaultOptions = new b_2.a_2()
                .a(R.drawable.none_gonggao)
                .b(R.drawable.none_gonggao)
                .c(R.drawable.none_gonggao)
                .a(false).d(500).b(true).c(false)
                .a(com.d.a.b.a.a_2.IN_SAMPLE_INT)
                .a(Bitmap.Config.RGB_565)
                .a(new com.d.a.b.c.b_2())
                .a(new Handler())
                .a();  
        File cacheDir = com.d.a.c.c_2.a(context);  
        d_2 config = new d_2.a_2(context)  
                .a(400, 400) 
                .a(400, 400, null) 
                .a(5)  
                .b(3)  
                .a(com.d.a.b.a.b_2.FIFO)
                .a()  
                .c(2 * 1024 * 1024)  
                .d(50)  
                .a(new com.d.a.a.a.a.b_2(cacheDir))  
                .e(1000 * 1024 * 1024)  
                .f(1000)  
                .a(new com.d.a.a.a.b.b_2()) 
                .a(new com.d.a.a.b.a.c_2())   
                .a(new com.d.a.b.d.a_2(context))
                .a(b_2.a())   
                .b()  
                .a(defaultOptions)  
                .c();  
   
        com.d.a.b.c_2.a().a(config);
        com.d.a.c.a_2.a();
    }  
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		SophixManager.getInstance().setContext(this)
				.setAppVersion(AppUtils.getVersionName(this))
				.setAesKey(null)
				.setEnableDebug(true)
				.setPatchLoadStatusStub(new PatchLoadStatusListener() {
					@Override
					public void onLoad(int mode, int code, String info, int handlePatchVersion) {
						switch (code) {
							case 1:
								break;
							case 12:
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(), LogingActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								SophixManager.getInstance().killProcessSafely();
								break;
							case 13:
								SophixManager.getInstance().cleanPatches();
								break;
						}
					}
				}).initialize();
	}
	public  void  finishAllActivities(){
		DebugLog.logError("activityList", activities.size() + "");;
		try { 
			for (Activity activity : activities) {
				try {
					activity.finish();
				} catch (Exception e) {

				}

			}
			activities.clear();
		} catch (Exception e) {

		}
	}
	@Override
	public void onCreate() {
		super.onCreate();
		SophixManager.getInstance().queryAndLoadNewPatch();
		if (isMainProcess()) {
		MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID",
				"YOUR_MIPUSH_APP_KEY");
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		cachePath = com.d.a.c.c_2.a(getApplicationContext()).getAbsolutePath();
		
		initImageLoader(getApplicationContext());  
		instance = this;
		a_2.b_2 callBack=new a_2.b_2() {
			
			@Override
			public void a(SQLiteDatabase objDatabase, int oldverion, int newVerion) {
			}
		};
		database=a_2.a(getApplicationContext(), "kypt.db", false, 1, callBack);
		in.srain.cube.a_2.a(this);
		avatarImageConfig = new in.srain.cube.image.c.a_2(getApplicationContext());
		avatarImageConfig.a(true,180);
		avatarImageConfig.a(R.drawable.touxiang_default);
		avatarImageConfig.b(R.drawable.touxiang_default);
		avatarImageLoader = in.srain.cube.image.d_2.a(getApplicationContext(), avatarImageConfig);
		noticeImageConfig = new in.srain.cube.image.c.a_2(getApplicationContext());
		noticeImageConfig.b(R.drawable.none_gonggao);
		noticeImageLoader = in.srain.cube.image.d_2.a(getApplicationContext(), noticeImageConfig);
		
		com.tencent.smtt.sdk.d_2.a_2 cb = new com.tencent.smtt.sdk.d_2.a_2() {

			@Override
			public void a(boolean arg0) {
				Log.d("app", " onViewInitFinished is " + arg0);
			}

			@Override
			public void a() {
			}
		};
		com.tencent.smtt.sdk.d_2.b(getApplicationContext(), cb );

	}
}
