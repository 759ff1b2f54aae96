/*
 * Sets up the services the whole process uses and keeps global state in static fields that the
 * rest of the app reads. attachBaseContext sets up the Sophix patch manager first. onCreate then
 * asks for new patches and registers MiPush, but only in the main process. It records the screen
 * size and cache path, and configures Universal Image Loader. After that it stores the instance,
 * opens the FinalDb database, builds the Cube avatar and notice image loaders, and starts X5
 * initialization. Static fields such as noticeImageLoader and database are null until onCreate has
 * run. Activities that register themselves can all be finished together.
 */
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

import net.tsz.afinal.FinalDb;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lemon.house.manager.R;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.DebugLog;
import com.lemon.house.manager.view.LogingActivity;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.tencent.smtt.sdk.QbSdk;
import com.xiaomi.mipush.sdk.MiPushClient;

import in.srain.cube.Cube;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.impl.DefaultImageLoadHandler;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class KyptApplication extends Application {
	public static int userType = 0;
	/**
	 * Matches 11 digits that start with 1 followed by one of the listed digits. For example,
	 * 13812345678 matches and 12812345678 does not.
	 */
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
	public static ImageLoader noticeImageLoader = null;
	public static ImageLoader avatarImageLoader = null;
	public static FinalDb database=null;
	public List<Activity> activities = new LinkedList<Activity>();;

	private DefaultImageLoadHandler avatarImageConfig = null;
	private DefaultImageLoadHandler noticeImageConfig = null;
	/**
	 * Returns the instance stored in onCreate, so it returns null before the application has been
	 * created.
	 */
	public static KyptApplication getInstance() {
		if (lazyInstance == null) {
			lazyInstance = new KyptApplication();
		}
		return instance;
	}
	/**
	 * Returns true only if some running process has this process's pid and the package name as its
	 * process name. Otherwise it returns false.
	 */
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
    
    
	/**
	 * The display defaults use none_gonggao while loading, for empty URIs and on failure. They
	 * cache in memory but not on disk, decode as RGB_565, and wait 500 ms before loading. The pool
	 * has 5 threads working in FIFO order. defaultDisplayImageOptions is set twice, and the later
	 * value, defaultOptions, is the one the builder keeps.
	 */
	public void initImageLoader(Context context) {  
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.none_gonggao)
                .showImageForEmptyUri(R.drawable.none_gonggao)
                .showImageOnFail(R.drawable.none_gonggao)
                .resetViewBeforeLoading(false).delayBeforeLoading(500).cacheInMemory(true).cacheOnDisk(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();  
        File cacheDir = StorageUtils.getCacheDirectory(context);  
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)  
                .memoryCacheExtraOptions(400, 400) 
                .diskCacheExtraOptions(400, 400, null) 
                .threadPoolSize(5)  
                .threadPriority(3)  
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()  
                .memoryCacheSize(2 * 1024 * 1024)  
                .memoryCacheSizePercentage(50)  
                .diskCache(new UnlimitedDiskCache(cacheDir))  
                .diskCacheSize(1000 * 1024 * 1024)  
                .diskCacheFileCount(1000)  
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator()) 
                .memoryCache(new WeakMemoryCache())   
                .imageDownloader(new BaseImageDownloader(context))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())   
                .writeDebugLogs()  
                .defaultDisplayImageOptions(defaultOptions)  
                .build();  
   
        // init must run before any call to Universal Image Loader's getInstance display methods.
        // Logging is then switched off, which silences the output that writeDebugLogs asked for.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
        L.disableLogging();
    }  
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Sophix is set up here, before onCreate, so that queryAndLoadNewPatch in onCreate finds
		// it ready.
		SophixManager.getInstance().setContext(this)
				.setAppVersion(AppUtils.getVersionName(this))
				.setAesKey(null)
				.setEnableDebug(false)
				.setPatchLoadStatusStub(new PatchLoadStatusListener() {
					@Override
					public void onLoad(int mode, int code, String info, int handlePatchVersion) {
						// Code 1 does nothing. Code 12 opens LogingActivity and then ends the
						// process through Sophix. Code 13 deletes the stored patches. Other codes
						// are ignored.
						switch (code) {
							case 1:
								break;
							case 12:
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(), LogingActivity.class);
								// NEW_TASK is needed because the activity is started from the
								// application context, not from an activity.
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
	/**
	 * Each finish call has its own try block, so one activity that throws does not stop the others
	 * from finishing. The list is cleared afterwards so finished activities are not kept.
	 */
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
		// Push registration runs only in the main process, so the app's other processes do not
		// register again.
		if (isMainProcess()) {
		MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID",
				"YOUR_MIPUSH_APP_KEY");
		}
		// Screen width and height are stored in pixels. screenScale and screenDensityRatio are not
		// set here.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		cachePath = StorageUtils.getCacheDirectory(getApplicationContext()).getAbsolutePath();
		
		initImageLoader(getApplicationContext());  
		// instance is set only here, after the image loader setup, so getInstance returns null
		// before this line runs.
		instance = this;
		FinalDb.DbUpdateListener callBack=new FinalDb.DbUpdateListener() {
			
			@Override
			public void onUpgrade(SQLiteDatabase objDatabase, int oldverion, int newVerion) {
			}
		};
		// Opens or creates kypt.db at version 1. The upgrade callback is empty, so a version
		// change leaves the existing tables untouched.
		database=FinalDb.create(getApplicationContext(), "kypt.db", false, 1, callBack);
		Cube.onCreate(this);
		avatarImageConfig = new DefaultImageLoadHandler(getApplicationContext());
		// Avatars are drawn rounded with 180 as the rounding value, and touxiang_default is shown
		// both while loading and on error.
		avatarImageConfig.setImageRounded(true,180);
		avatarImageConfig.setLoadingResources(R.drawable.touxiang_default);
		avatarImageConfig.setErrorResources(R.drawable.touxiang_default);
		avatarImageLoader = ImageLoaderFactory.create(getApplicationContext(), avatarImageConfig);
		noticeImageConfig = new DefaultImageLoadHandler(getApplicationContext());
		// Notice images set only an error image, none_gonggao; no loading image is set.
		noticeImageConfig.setErrorResources(R.drawable.none_gonggao);
		noticeImageLoader = ImageLoaderFactory.create(getApplicationContext(), noticeImageConfig);
		
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

			@Override
			public void onViewInitFinished(boolean arg0) {
				Log.d("app", " onViewInitFinished is " + arg0);
			}

			@Override
			public void onCoreInitFinished() {
			}
		};
		// Starts X5 initialization. The callback only logs whether view initialization finished.
		QbSdk.initX5Environment(getApplicationContext(), cb );

	}
}
