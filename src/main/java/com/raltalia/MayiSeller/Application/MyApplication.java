/*
 * Sets up process-wide state at app start: it registers a crash handler, restores screen size,
 * session id and user fields from default SharedPreferences, builds the default home icons, and
 * serializes device and version info to JSON with Gson. The state sits in public static fields, so
 * every screen shares the same values for the life of the process. Fields onCreate does not touch
 * keep their declared defaults.
 */
package com.raltalia.MayiSeller.Application;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.raltalia.MayiSeller.BuildConfig;
import com.raltalia.MayiSeller.Bean.AppInfoBean;
import com.raltalia.MayiSeller.Bean.CommodityPicBean;
import com.raltalia.MayiSeller.Bean.HomeIconArrayBean;
import com.raltalia.MayiSeller.Bean.HomeIconBean;
import com.raltalia.MayiSeller.Bean.UserInfoBean;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.crash.CrashHandler;

import java.util.ArrayList;

public class MyApplication extends Application {
	
	public static boolean isDebug = BuildConfig.DEBUG;

	/**
	 * 选中的商品、用户 (SearchActivity, UserSearchActivity)
	 */
	public static String selectedGoodsParams;
	public static String selectedGoodsJson;
	public static String selectedUserParams;
	public static String selectedUserJson;
	
	/**
	 * 屏幕宽度
	 */
	public static int windowWidth;
	/**
	 * 屏幕高度
	 */
	public static int windowHeight;
	
	
	/**
	 * preferences
	 */
	private SharedPreferences preferences;
	
	
	/**
	 * sessionId
	 */
	public static String sessionId;
	
	/**
	 * These lists are never created here, so they stay null until other code assigns them; the two
	 * raw lists fix no element type.
	 */
	public static ArrayList listOne;
	public static ArrayList<CommodityPicBean> mainPictures;
	public static ArrayList listThree;
	public static ArrayList<CommodityPicBean> detailPictures;
	public static boolean flagOne = false;
	public static String smsSessionId = "";
	
	public static boolean submitRegistration = true;
	
	/**
	 * 首页图标
	 */
	public static HomeIconArrayBean homeIconArray = new HomeIconArrayBean();
	
	public static String pickerCaller = "";
	
	/**
	 * 用户信息
	 */
	public static UserInfoBean userInfo = new UserInfoBean();
	
	
	/**
	 * 重连检查的间隔(秒)
	 */
	public int reconnectPeriod;
	
    public static String stringQ = null;
    public static String stringR = null;
    public static String stringS = null;
    public static String stringT = null;
    
    public static boolean flagFive = false;
    public static boolean inChatScreen = false;
    
    
    /**
     * 获取appInfo的json串
     */
    public static String appInfoJson;
    public static AppInfoBean appInfo;
    /**
     * Returns versionName from the package manager, or null when the lookup throws; the exception
     * is only printed, so callers must handle a null version.
     */
    public String getAppVersion()
    {
        String versionName = null;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return versionName;
    }

	
	/**
	 * 重置重连检查的间隔
	 */
	public void resetReconnectPeriod() {
		// Same value onCreate starts with, so a reset restores the startup interval.
		reconnectPeriod = 10;
	}
	
	
	@Override
	public void onCreate() {
		
		// The crash handler is registered before super.onCreate and every other step, so it is
		// already in place while the rest of this setup runs.
		CrashHandler crashHandler = CrashHandler.getInstance();
        //注册crashHandler 
        crashHandler.init(getApplicationContext());
        
        
		super.onCreate();
		
		
		
		/**
		 * 初始化preferences
		 */
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		/**
		 * 得到屏幕宽,高
		 */
		if (preferences.getInt("windowWidth", 0) != 0) {
			// Sizes are restored only when a nonzero width was stored; otherwise both keep their
			// default 0. Height is not checked on its own, so a stored width with no stored height
			// gives height 0.
			windowWidth = preferences.getInt("windowWidth", 0);
			windowHeight = preferences.getInt("windowHeight", 0);
		}
		
		/**
		 * 初始化重连检查的间隔
		 */
		reconnectPeriod = 10;
		
		/**
		 * sessionId取出
		 */
		sessionId = preferences.getString("sessionId", null);
		// getString returns the null default when no session was saved, so the log line runs only
		// for a stored id.
		if (sessionId != null) {
			AppUtil.logInfo("sessionID", sessionId);
		}
		
		/**
		 * 头像、昵称、userId、userMixId
		 */
		userInfo.setHeadIvUrl(preferences.getString("headUrl", null));
		// Any key missing from preferences sets its field to null; hasPayPwd and isDistribution
		// are not restored here.
		userInfo.setNickName(preferences.getString("nickname", null));
		userInfo.setUserId(preferences.getString("userId", null));
		userInfo.setUserMixId(preferences.getString("userMixId", null));
		
		// One bean is made per matched index, so nine icons with ids 0 to 6, 8 and 9 are added in
		// that order, and no index 7 matches. Only ids 0, 1 and 3 start selected, and every url is
		// empty.
		ArrayList list = new ArrayList();
		for (int i = 0; i < 10; i++) {
			if (i == 0) {
				HomeIconBean homeIcon = new HomeIconBean();
				homeIcon.setId(i + "");
				homeIcon.setSelect(true);
				homeIcon.setTitle("发货");
				homeIcon.setUrl("");
				list.add(homeIcon);
			}
			if (i == 1) {
				HomeIconBean homeIcon = new HomeIconBean();
				homeIcon.setId(i + "");
				homeIcon.setSelect(true);
				homeIcon.setTitle("收货");
				homeIcon.setUrl("");
				list.add(homeIcon);
			}
			if (i == 2) {
				HomeIconBean homeIcon = new HomeIconBean();
				homeIcon.setId(i + "");
				homeIcon.setSelect(false);
				homeIcon.setTitle("评论");
				homeIcon.setUrl("");
				list.add(homeIcon);
			}
			if (i == 3) {
				HomeIconBean homeIcon = new HomeIconBean();
				homeIcon.setId(i + "");
				homeIcon.setSelect(true);
				homeIcon.setTitle("上新货");
				homeIcon.setUrl("");
				list.add(homeIcon);
			}
			if (i == 4) {
				HomeIconBean homeIcon = new HomeIconBean();
				homeIcon.setId(i + "");
				homeIcon.setSelect(false);
				homeIcon.setTitle("库存");
				homeIcon.setUrl("");
				list.add(homeIcon);
			}
			if (i == 5) {
				HomeIconBean homeIcon = new HomeIconBean();
				homeIcon.setId(i + "");
				homeIcon.setSelect(false);
				homeIcon.setTitle("设店铺");
				homeIcon.setUrl("");
				list.add(homeIcon);
			}
			if (i == 6) {
				HomeIconBean homeIcon = new HomeIconBean();
				homeIcon.setId(i + "");
				homeIcon.setSelect(false);
				homeIcon.setTitle("收入");
				homeIcon.setUrl("");
				list.add(homeIcon);
			}
			if (i == 8) {
				HomeIconBean homeIcon = new HomeIconBean();
				homeIcon.setId(i + "");
				homeIcon.setSelect(false);
				homeIcon.setTitle("用户");
				homeIcon.setUrl("");
				list.add(homeIcon);
			}
			if (i == 9) {
				HomeIconBean homeIcon = new HomeIconBean();
				homeIcon.setId(i + "");
				homeIcon.setSelect(false);
				homeIcon.setTitle("调拨");
				homeIcon.setUrl("");
				list.add(homeIcon);
			}
		}
		homeIconArray.setHomeIconlist(list);
		
		appInfo = new AppInfoBean();
		//系统类型
		appInfo.setSystemType("Android");
		//应用版本
		appInfo.setAppVersion(getAppVersion());
		//系统版本
		appInfo.setSystemVersion(android.os.Build.VERSION.RELEASE);
		AppUtil.logInfo("安卓系统", android.os.Build.VERSION.RELEASE);
		//手机型号
		appInfo.setModel(android.os.Build.MODEL);
		AppUtil.logInfo("手机型号", android.os.Build.MODEL);
		// The JSON is produced once from appInfo here, so later changes to appInfo do not show in
		// appInfoJson unless it is rebuilt.
		appInfoJson = new Gson().toJson(appInfo);
		AppUtil.logInfo("手机信息", appInfoJson);
	}

}
