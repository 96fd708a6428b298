/*
 * Signs a seller in by phone number and password and routes them by account type. Inputs are
 * length-checked locally before LoginRequester is called. On success, the session, profile fields
 * and cookies are stored, and the user goes to NewHome or AddShopActivity. The screen also drops
 * any open web socket on create, shows a one-time reminder dialog when the "isPostRegMsg" flag is
 * set, needs two back presses to exit, and hides the keyboard on touch.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.analysis.MobclickAgent;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.UserInfoBean;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.CustomDialog;
import com.raltalia.MayiSeller.SelfView.DialogBuilder;
import com.raltalia.MayiSeller.Service.Myservice;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.request.LoginCallback;
import com.raltalia.MayiSeller.request.LoginRequester;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends Activity {
	private RelativeLayout registerRl;
	EditText telEt;
	EditText passwordEt;
	private TextView commitTv, forgetTv;
	private CustomDialog dialog;
	private SharedPreferences pref;

	private void setListeners() {
		registerRl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				// finish() removes login from the task, so pressing back from registration does
				// not return here.
				finish();
			}
		});

		commitTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String tel = telEt.getText().toString();
				final String password = passwordEt.getText().toString();

				// Only lengths are checked: any 11 characters pass, and any password of at least 6
				// characters passes.
				if (tel.length() != 11) {
					AppUtil.showToast(LoginActivity.this, "请输入11位手机号");
				} else if (password.length() < 6) {
					AppUtil.showToast(LoginActivity.this, "请输入6到16位密码");
				} else {
					LoginRequester requester = new LoginRequester(LoginActivity.this);
					requester.login(tel, password,new LoginCallback() {

						@Override
						public void isSuccess(boolean success,
								String sessionId, String userType,
								UserInfoBean userInfoBean) {
							// A failed login does nothing in this callback.
							if (success) {
								// The session id is kept in memory on MyApplication and is also
								// written to preferences below.
								MyApplication.sessionId = sessionId;
								if (success) {
									// 保存用于记住账号的手机号；密码不存（旧版本存的也删掉）
									pref = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
									pref.edit().putString("username", tel).commit();
									pref.edit().remove("password").commit();
									// /保存session
									pref.edit().putString("sessionId", sessionId).commit();
									// 保存用户信息
									String headUrl = userInfoBean.getHeadIvUrl();
									pref.edit().putString("headUrl", headUrl).commit();
									String nickname = userInfoBean.getNickName();
									pref.edit().putString("nickname", nickname).commit();
									String userId = userInfoBean.getUserId();
									pref.edit().putString("userId", userId).commit();
									String userMixId = userInfoBean.getUserMixId();
									pref.edit().putString("userMixId", userMixId).commit();
									String hasPayPwd = userInfoBean.getHasPayPwd();
									pref.edit().putString("hasPayPwd", hasPayPwd).commit();
									int isDistribution = userInfoBean.getIsDistribution();
									pref.edit().putInt("isDistribution", isDistribution).commit();
									// Removed on every login, so no value from an earlier session
									// carries into the new one.
									pref.edit().remove("identityCard").commit();
									pref.edit().remove("realname").commit();
									// Both cookies are saved for the same domain with path "/":
									// the session id and the user mix id.
									HttpUtil.saveCookie("MAYI_SELLER_MSID",sessionId, ".shop.example", "/",LoginActivity.this);
			        				HttpUtil.saveCookie("USER_MIX_ID", userMixId, ".shop.example", "/", LoginActivity.this);
			        				AppUtil.logInfo("URL", "https://s.shop.example");
									// Writing the check as "1".equals sends a null userType, like
									// any other value, to AddShopActivity without throwing.
									if ("1".equals(userType)) {
										Intent intent = new Intent(
												LoginActivity.this, NewHome.class);
										startActivity(intent);
										finish();
									} else {
										Intent intent = new Intent(
												LoginActivity.this, AddShopActivity.class);
										startActivity(intent);
										finish();
									}	
								}
							}
						}
					});
				}
			}
		});

		forgetTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 跳到忘记密码界面
				Intent intent = new Intent(LoginActivity.this,
						ForgetPasswordActivity.class);
				startActivity(intent);
			}
		});
	}

	private void setViews() {
		registerRl = (RelativeLayout) this.findViewById(R.id.Login_register_rl);
		telEt = (EditText) this.findViewById(R.id.login_telephone_et);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		telEt.setText(pref.getString("username", null));
		passwordEt = (EditText) this.findViewById(R.id.login_password_et);
		commitTv = (TextView) this.findViewById(R.id.login_tv);
		forgetTv = (TextView) this.findViewById(R.id.login_forget_tv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		// Only a connected socket is closed and cleared; a non-null but disconnected one is left
		// as it is.
		if(Myservice.webSocket!=null&&Myservice.webSocket.isConnected()){
    		Myservice.webSocket.disconnect();
    		Myservice.webSocket = null;
    	}
		this.setViews();
		this.setListeners();
	}

	protected void onDestroy() {
		super.onDestroy();
		HttpUtil.reset();
	}

	/**
	 * Static, so the flag is shared by every instance of this screen and reset by the timer
	 * thread.
	 */
	static Boolean isExit = false;
	/**
	 * 点击两次结束程序
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		// First press sets the flag and starts a 2000 ms reset timer. Example: a press at 0 s
		// shows the toast; a second press at 1.5 s finishes and ends the process; a second press
		// at 2.5 s only starts the cycle again.
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000); // 2秒后重置退出标志
		} else {
			finish();
			System.exit(0);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
			exitBy2Click();
			AppUtil.logInfo("back", "返回");
			// Returning true consumes the back key, so the default finish never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isPostRegMsg = pref.getBoolean("isPostRegMsg", false);
		if(isPostRegMsg){
			showDialog();
			// The flag is removed after showing, so the dialog appears only once per setting.
			pref.edit().remove("isPostRegMsg").commit();
		}	
		AppUtil.logInfo("是否启动发送短信页面", isPostRegMsg+"");
	}
	/**
	 * Both buttons only dismiss the dialog.
	 */
	private void showDialog(){
		dialog = new DialogBuilder(this).setMessage("请检查激活短信是否已发出，激活短信发出后即可点击登录示例商店。")
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						}
				}).create();
		dialog.show();
	}

	/**
	 * @category 点击屏幕软键盘消失
	 */
	public boolean onTouchEvent(MotionEvent event) {
		View focus = getCurrentFocus();
		if (focus == null) {
			return super.onTouchEvent(event);
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Once something has focus, the touch is used to hide the keyboard, and
		// hideSoftInputFromWindow's result is returned as the handled flag.
		return imm.hideSoftInputFromWindow(focus.getWindowToken(),
				0);
	}
}
