/*
 * Sign-up screen: it binds the phone, password and agreement-checkbox views, and checks them when
 * the submit text is tapped. If they pass, it forwards the phone and password as the "tel" and
 * "password" extras to CheckNumActivity. Other taps open LoginActivity (closing this screen) or
 * one of three agreement pages in NewWebViewActivity. The back key is taken over by a
 * press-twice-to-exit guard whose flag is a static field cleared by a timer. Touches that reach
 * the activity itself hide the soft keyboard.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.analysis.MobclickAgent;

import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends Activity {

	private TextView commitTv;

	EditText passwordEt;
	EditText telEt;
	CheckBox checkBox;

	/**
	 * Static, so it outlives any single screen; onCreate points it at the newest instance.
	 */
	public static RegisterActivity instance = null;
	private RelativeLayout loginRl;
	private TextView danbaoTv;
	private TextView fuwuTv;
	private TextView jingshouTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		instance = this;
		setViews();
		setListeners();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpUtil.reset();
	}

	private void setViews() {
		loginRl = (RelativeLayout) findViewById(R.id.register_register_rl);
		telEt = (EditText) findViewById(R.id.register_telephone_et);
		passwordEt = (EditText) findViewById(R.id.register_password_et);
		commitTv = (TextView) findViewById(R.id.register_tv);
		checkBox = (CheckBox) findViewById(R.id.register_cb);

		danbaoTv = (TextView) findViewById(R.id.register_danbao_tv);
		fuwuTv = (TextView) findViewById(R.id.register_fuwu_tv);
		jingshouTv = (TextView) findViewById(R.id.register_jingshou_tv);
	}

	private void setListeners() {
		loginRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity(intent);
				// finish() removes this screen, so backing out of the login screen does not land
				// on sign-up again.
				finish();
			}
		});

		commitTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Checks run in the order agreement, phone length, password length, and only the
				// first failing one shows a toast.
				if (checkBox.isChecked()) {

					String tel = telEt.getText().toString();
					String password = passwordEt.getText().toString();

					// This code checks only the length, so any 11 characters get through here.
					if (tel.length() != 11) {
						AppUtil.showToast(RegisterActivity.this, "请输入11位手机号");
					} else {
						// Only the lower bound is tested in this code: 5 characters are rejected
						// and 6 pass.
						if (password.length() < 6) {
							AppUtil.showToast(RegisterActivity.this, "请输入6到16位密码");
						} else {
							Intent intent = new Intent(RegisterActivity.this, CheckNumActivity.class);
							intent.putExtra("tel", tel);
							intent.putExtra("password", password);
							// No finish() here, so going back from CheckNumActivity returns to
							// this form.
							startActivity(intent);
						}
					}
				} else {
					AppUtil.showToast(RegisterActivity.this, "请先阅读相关协议");
				}
			}
		});

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});

		// Each agreement link opens NewWebViewActivity with a "url" and a "title" extra; the three
		// handlers differ only in those two values.
		danbaoTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(RegisterActivity.this, NewWebViewActivity.class);
				intent.putExtra("url", "https://s.seller.example/goto_service.htm");
				intent.putExtra("title", "担保交易服务约定");
				startActivity(intent);
			}
		});
		fuwuTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(RegisterActivity.this, NewWebViewActivity.class);
				intent.putExtra("url", "https://s.seller.example/mayi_service_agreement.htm");
				intent.putExtra("title", "示例服务协议");
				startActivity(intent);
			}
		});
		jingshouTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(RegisterActivity.this, NewWebViewActivity.class);
				intent.putExtra("url", "https://s.seller.example/prohibit_sale_goods_rule.htm");
				intent.putExtra("title", "示例禁售商品管理规则");
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Static and shared by all instances; it is true from the first back press until the timer
	 * clears it 2000 ms later.
	 */
	static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			RegisterActivity.this.exitBy2Click();
			AppUtil.logInfo("back", "返回");
			// Returning true consumes the back key, so the default finish on back never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The first press sets isExit and schedules a Timer task to clear it after 2000 ms; a second
	 * press inside that window finishes and ends the process. For example, presses at 0 ms and
	 * 1500 ms exit, while presses at 0 ms and 2500 ms only show the toast again.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * Runs for touches no child view consumed. When a view has focus, it hides the keyboard and
	 * returns whether hiding succeeded instead of passing the event to the superclass.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// no view holds focus: no keyboard to hide
		if (getCurrentFocus() == null) {
			return super.onTouchEvent(event);
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0); // 强制隐藏键盘
	}
}
