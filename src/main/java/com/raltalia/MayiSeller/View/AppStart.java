/*
 * Splash screen that decides whether the app may go on. onCreate asks VersionChecker for the
 * latest version and compares it with the installed versionName through compareVersion. When the
 * installed version is older, showDialog builds the update dialog into the dialog field, which is
 * then shown; every answer to it ends this activity without opening NewHome. When the versions
 * match or the check fails, gotoMain opens NewHome after two seconds. onPause stores the content
 * area's size for other screens.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;

import cn.sharesdk.analysis.MobclickAgent;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.CustomDialog;
import com.raltalia.MayiSeller.SelfView.DialogBuilder;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.request.VersionCallback;
import com.raltalia.MayiSeller.request.VersionChecker;

public class AppStart extends Activity {

	/**
	 * Assigned by showDialog; onCreate's callback shows it only after showDialog has run.
	 */
	CustomDialog dialog;

	/**
	 * 跳入主界面
	 */
	final void gotoMain() {

		// A Handler made here binds to the calling thread, the main thread for both callers, so
		// the Runnable runs on the UI thread; finish() takes AppStart off the back stack so Back
		// from NewHome does not return here.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(AppStart.this, NewHome.class);
				startActivity(intent);
				AppStart.this.finish();
			}
		}, 2000);
	}

	private SharedPreferences pref;
	private String items[] = { "下载新版本" };


	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			// Flag 0 asks only for basic package info; any failure is printed and null is returned
			// instead of a version.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			AppUtil.showToastIfDebug(this, version);
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstart);
		MobclickAgent.setBaseURL("http://sharesdk.api.shop.example");
		VersionChecker checker = new VersionChecker(this);
		checker.checkVersion(new VersionCallback(){

			@Override
			public void isSuccess(boolean success, String version) {
				if (success) {
					// A negative result means the installed version is older than the one the
					// server reported.
					if (compareVersion(getVersion(), version) < 0) {
						showDialog(version,
								"http://test.s.static.shop.example/download/Seller.apk");
						dialog.show();
						// Cancelling the dialog, for instance with Back, opens the same download
						// link as the confirm button and then finishes.
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(Uri
										.parse("http://test.s.static.shop.example/download/Seller.apk"));
								startActivity(intent);
								AppStart.this.finish();
							}
						});
					} else {
						gotoMain();
					}
				} else {
					// the check failed (no network, or an error reply): the app goes on as it is
					gotoMain();
				}
			}
			
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpUtil.reset();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The content view's drawing rect gives its size in pixels. The size is written both to
		// MyApplication's static fields and to preferences, so the values outlive the process.
		Rect rect = new Rect();
		Window window = getWindow();
		window.findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(rect);
		MyApplication.windowWidth = rect.width();
		MyApplication.windowHeight = rect.height();
		AppUtil.logInfo(MyApplication.windowWidth + "",
				MyApplication.windowHeight + "");
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		pref.edit().putInt("windowWidth", rect.width()).commit();
		pref.edit().putInt("windowHeight", rect.height()).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Compares dotted versions part by part as numbers (1.10 is after 1.9, 1.0.1 after 1.0); a
	 * missing part counts as 0. Negative when a is older than b.
	 */
	static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// For "2.0" against "2", the loop compares 2 with 2, then 0 with the missing part's 0,
			// and returns 0. Each part must be a plain integer for Integer.parseInt.
			int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	protected void showDialog(String v, final String url) {

		dialog = new DialogBuilder(this)
				.setTitle("新版本:" + v)
				.setMessage("下载新版本")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);

						intent.setData(Uri.parse(url + ""));
						startActivity(intent);
						AppStart.this.finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining the update finishes the splash without starting NewHome.
						dialog.dismiss();
						AppStart.this.finish();
					}
				}).create();

	}
	
}
