/*
 * Sets up the app process when it starts and publishes most of its state through static fields,
 * such as mContext, the server URLs, isDebug, isDoctor and loginUserId, which other code reads.
 * onCreate runs its init steps in a fixed order. initData must come first because it assigns
 * mContext, which initURL and the later steps use. initURL must come before initJpush and
 * initImageLoader because it sets isDebug. Push tag registration goes through mHandler and
 * mTagsCallback, which retry after 60 seconds on code 6002. Logout and crash handling both end by
 * routing the user back to LoginScreen or a main screen.
 */
package com.melraro.base.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.melnevex.base.ApplicationBaseLibrary;
import com.melnevex.base.utils.UtilsSharedPreferences;
import com.melnevex.base.utils.UtilsString;
import com.melnevex.basemodule.ApplicationBaseModule;
import com.img.download.ImageLoad;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.melraro.base.activity.ActivityMain;
import com.melraro.base.activity.LoginScreen;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.application.Const;
import com.melraro.base.application.HostConfig;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.database.GreenDaoContactRepository;
import com.melraro.base.database.UserData;
import com.melraro.base.model.UserInfo;
import com.melraro.base.service.ServiceSocketConnect;
import com.melraro.base.service.ServiceTask;
import com.melraro.base.utils.FaceConversionUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.ManifestUtil;
import com.melraro.base.utils.SharedPreferencesUtil;
import com.melraro.greenrobot.dao.DaoMaster;
import com.melraro.greenrobot.dao.DaoSession;
import com.melraro.jpush.ExampleUtil;
import com.melraro.jpush.MyReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MyApplication extends Application {
	/**
	 * Assigned in initData, so static methods such as initURL and finishAllActivity must not run
	 * before onCreate has started.
	 */
	public static MyApplication mContext;
	private NotificationManager manager = null;
	public static boolean isBackgroundLink = true;
	public static HashMap<String, String> params = new HashMap<String, String>();
	public static boolean isDoctor = true;

	public UserInfo userInfo;
	public static int APP_TYPE = 0;
	public static int icLauncherId = 0;
	public static String packageName;
	public static String loginUserId = "";
	/**
	 * Loaded by reflection in restartApp, only for doctor clients whose
	 * Const.TYPE_MAIN_TAB_ACTIVITY is 0.
	 */
	public static String mainActivity = "com.melraro.doctor.activity.BottomMenuScreen";
	public static String mainActivityPatients = "com.melraro.patients.activity.BottomMenuScreen";
	private static final String TAG = "MyApplication";
	public ImageLoad mImgLoad;
	public static String baseURL = ""; // 基本地址
	public static String baseURL2 = ""; // 基本地址2
	public static String socketURL; // socket地址
	public static String cmsURL; // CMS地址

	private static final int MSG_SET_TAGS = 1002;
	/**
	 * Stays false until initURL reads IS_DEBUG; only the exact stored string "1" turns it on.
	 */
	public static boolean isDebug = false;
	public static int version;

	public static final int NOTICE_ID = 1222;
	public ActivityManager activityManager;
	/**
	 * finishAllActivity walks this list and skips null entries.
	 */
	public static List<Activity> activitys = new ArrayList<Activity>();
	private GreenDaoContactRepository greenDaoContactRepository;

	@Override
	public void onCreate() {
		super.onCreate();
		initData();
		initURL();
		initUserData();
		initJpush();
		initImageLoader();
		setupDatabase();
	}

	/**
	 * 从sharepreference中取url，若为空则用HostConfig中的url
	 */
	public static void initURL() {
		baseURL = UtilsSharedPreferences.getSharedPreferences(mContext,
				"BASE_URL", HostConfig.BASE_URL);
		baseURL2 = UtilsSharedPreferences.getSharedPreferences(mContext,
				"BASE_URL_2", HostConfig.BASE_URL2);
		socketURL = UtilsSharedPreferences.getSharedPreferences(mContext,
				"SOCKET_URL", HostConfig.SOCKET_URL);
		cmsURL = UtilsSharedPreferences.getSharedPreferences(mContext,
				"CMS_URL", HostConfig.CMS_URL);
		ServiceConstants.QR_HOST = UtilsSharedPreferences.getSharedPreferences(mContext,
				"QR_HOST", HostConfig.QR_HOST);
		String isDebugS = UtilsSharedPreferences.getSharedPreferences(mContext,
				"IS_DEBUG", "");
		// Any value other than exactly "1", including an empty string, leaves debug off.
		if (!UtilsString.isEmpty(isDebugS) && isDebugS.equals("1"))
			isDebug = true;
		else
			isDebug = false;
		// Runs only after QR_HOST and the URL fields have been assigned above.
		ServiceConstants.init();
		initModuleApplication();
	}

	/**
	 * 初始化公共模块
	 */
	private static void initModuleApplication() {
		// The instances are built only for their constructors' effects and are not kept;
		// icLauncherId must already be set by initData.
		new ApplicationBaseLibrary(mContext, isDebug,icLauncherId);
		new ApplicationBaseModule(mContext, baseURL2);
	}

	private void initData() {
		mContext = this;
		loginUserId = SharedPreferencesUtil.getSharedPreferences(this,
				"userinfo_userId", "");
		version = ManifestUtil.getVersionCode(this);
		packageName = getPackageName();
		APP_TYPE = ManifestUtil.getAppType(this);
		// A null or any non-"1" client string gives false, because "1".equals(null) returns false.
		isDoctor = "1".equals(
				ManifestUtil.getClient(this)) ? true : false;
		icLauncherId = ManifestUtil.getIcLauncher(this);
		LogUtil.e(TAG, "##-->>onCreate();-->>SDK_INT:" + Build.VERSION.SDK_INT);
		if (isDoctor) {
			// On doctor clients below API 17 this forces the tab type to 0, which makes restartApp
			// open mainActivity by reflection instead of ActivityMain.
			if (Build.VERSION.SDK_INT < 17) {
				Const.TYPE_MAIN_TAB_ACTIVITY = 0;
			}
		}
		mImgLoad = new ImageLoad(mContext);
		activityManager = ActivityManager.getActivityManagerInstance();
		// Face text is loaded off the main thread so onCreate is not held up; nothing waits for
		// this thread to finish.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FaceConversionUtil.getInstace().getFileText(
						getApplicationContext());
			}
		}).start();

		// 非调试模式下替换默认的异常处理 (initURL sets isDebug later, so the flag is read here)
		if (!"1".equals(UtilsSharedPreferences.getSharedPreferences(this, "IS_DEBUG", ""))) {
			Thread.setDefaultUncaughtExceptionHandler(restartHandler);
		}
	}

	/**
	 * Description:初始化ImageLoader
	 */
	private void initImageLoader() {

		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				this);
		// NORM_PRIORITY - 2 is 5 - 2 = 3, so image threads run below normal priority.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 M
		// With LIFO, the most recently requested image is loaded first, which suits views that
		// scroll quickly.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		if (isDebug) {
			config.writeDebugLogs(); // Remove for release app
		}
		config.threadPoolSize(3);
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * 获取默认用户信息<br>
	 * 预置加载用户数据库
	 */
	private void initUserData() {
		UserData userdata = new UserData(mContext);
		userdata.setUserData();
	}

	public void initJpush() {
		// Reads isDebug, so initURL must already have run.
		JPushInterface.setDebugMode(isDebug);
		JPushInterface.init(this);
		JPushInterface.resumePush(this);
		setTag();
	}

	public ActivityManager getActivityManager() {
		return activityManager;
	}

	public void setActivityManager(ActivityManager activityManager) {
		this.activityManager = activityManager;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Starts the socket service, and cancels the NOTICE_ID notification only while the app is in
	 * the foreground. The NotificationManager is fetched once and then reused. Push is resumed
	 * only if it was stopped, and the receiver's counter is reset to 0.
	 */
	public void PushStopOrResume() {
		Intent intentServiceS = new Intent(this, ServiceSocketConnect.class);
		startService(intentServiceS);
		if (ExampleUtil.isRunningForeground(this)) {
			if (manager == null)
				manager = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(NOTICE_ID);
		}
		JPushInterface.init(this);
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}
		MyReceiver.num = 0;
	}

	public void doLogout(Activity activity) {
		doLogout("");
	}

	/**
	 * Stops ServiceTask before the contact store and the login data are cleared. The socket
	 * service is started twice: once without extras through PushStopOrResume, then again with
	 * logOut=true.
	 */
	public void doLogout(String msg) {
		SharedPreferencesUtil.removeLogout(this);
		Intent intentSt = new Intent(this, ServiceTask.class);
		stopService(intentSt);
		// Created lazily and reused on later logouts.
		if (greenDaoContactRepository == null) {
			greenDaoContactRepository = new GreenDaoContactRepository(this);
		}
		greenDaoContactRepository.clear();
		MyApplication.this.PushStopOrResume();
		// 清除用户数据
		ApplicationConstants applicationConstants = ApplicationConstants
				.getInstant(this);
		applicationConstants.setUserInfo(new UserInfo());
		applicationConstants.setToken("");
		SharedPreferences sp = getSharedPreferences("user_login_info",
				MODE_PRIVATE);
		// commit writes synchronously, so the login data is gone before LoginScreen starts.
		sp.edit().clear().commit();
		Intent intentService = new Intent(this, ServiceSocketConnect.class);
		intentService.putExtra("logOut", true);
		startService(intentService);
		Intent intent = new Intent(this, LoginScreen.class);
		// msg is attached only when it is non-empty.
		if (!TextUtils.isEmpty(msg))
			intent.putExtra("msg", msg);
		// CLEAR_TASK empties the back stack, so Back cannot return to screens that were signed in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				 | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * 未捕获异常处理，记录异常并重启app
	 */
	private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
		public void uncaughtException(Thread thread, Throwable ex) {
			LogUtil.e(TAG, "##-->>uncaughtException: " + Log.getStackTraceString(ex));
			restartApp();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	};

	/**
	 * 重启app，仅当APP在前台时
	 */
	public void restartApp() {
		if (ExampleUtil.isRunningForeground(this)) {
			Intent intent = null;
			String isInMain = SharedPreferencesUtil.getSharedPreferences(this,
					"isInMain", "1");
			if (TextUtils.isEmpty(ApplicationConstants.getInstant(this)
					.getToken()) || isInMain.equals("1")) {
				intent = new Intent(this, LoginScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				if (Const.TYPE_MAIN_TAB_ACTIVITY != 0
						|| !isDoctor) {
					intent = new Intent(mContext, ActivityMain.class);
				} else {
					try {
						intent = new Intent(mContext,
								Class.forName(mainActivity));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				if (intent != null) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					// The process is killed only in this branch. In the LoginScreen branch, the
					// caller (uncaughtException) ends the process.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		}
	}

	private DaoSession mDaoSession;

	/**
	 * Opens the writable database on the calling thread during onCreate. getDaoSession returns
	 * null until this has run, and this is the last step of onCreate.
	 */
	private void setupDatabase() {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
				"doctorplus.db", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		DaoMaster daoMaster = new DaoMaster(db);
		mDaoSession = daoMaster.newSession();
	}

	public DaoSession getDaoSession() {
		return mDaoSession;
	}

	/**
	 * 结束 临时性所有的 Activity
	 */
	public static void finishAllActivity() {
		try {
			for (int i = 0; i < activitys.size(); i++) {
				if (null != activitys.get(i)) {
					activitys.get(i).finish();
				}
			}
		} catch (Exception e) {

		}
	}

	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			// Code 0 means success. The registration ID is stored, and the upload task is added to
			// ServiceTask.taskSet only if it is not already there, so the set holds it at most
			// once. ServiceTask is then started to process the set.
			case 0:
				logs = "##-->>极光推送设置TAG成功！";
				LogUtil.v(TAG, logs);
				String registrationId = JPushInterface
						.getRegistrationID(mContext);
				if (!TextUtils.isEmpty(registrationId)) {
					SharedPreferencesUtil.setSharedPreferences(mContext,
							JPushInterface.EXTRA_REGISTRATION_ID,
							registrationId);
					if (!ServiceTask.taskSet
							.contains(ServiceTask.TYPE_TASK_POST_JPUSH_REGISTRATION_ID))
						ServiceTask.taskSet
								.add(ServiceTask.TYPE_TASK_POST_JPUSH_REGISTRATION_ID);
					Intent intentServiceT = new Intent(mContext,
							ServiceTask.class);
					MyApplication.mContext.startService(intentServiceT);
				}
				break;
			// Code 6002 re-posts the same tag set after 60,000 ms. Any other code is logged and
			// not retried.
			case 6002:
				logs = "##-->>极光推送设置失败！60s后重试。";
				LogUtil.v(TAG, logs);
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				break;
			default:
				logs = "Failed with errorCode = " + code;
				LogUtil.e(TAG, logs);
			}
		}

	};
	/**
	 * Bound to the looper of the thread that builds the Application, so tag calls and their
	 * retries run there.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_TAGS:
				LogUtil.d(TAG, "Set tags in handler.");
				// The alias is passed as null, and msg.obj is cast back to the Set that setTag or
				// the retry put in.
				JPushInterface.setAliasAndTags(mContext, null,
						(Set<String>) msg.obj, mTagsCallback);
				break;

			default:
				LogUtil.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	/**
	 * Builds a one-element tag set from ExampleUtil.getImei, with "" as the fallback argument. It
	 * sends the set through mHandler, so the first attempt and the 60-second retry share the same
	 * path.
	 */
	public void setTag() {
		if (JPushInterface.isPushStopped(mContext)) {
			JPushInterface.resumePush(mContext);
		}
		Set<String> tagSet = new LinkedHashSet<String>();
		String udid = ExampleUtil.getImei(mContext, "");
		tagSet.add(udid);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}

}
