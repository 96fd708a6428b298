/*
 * Settings screen that sends the seller to change the login password or to set, change or reset
 * the pay password, depending on whether one already exists. onCreate reads hasPayPwd before
 * setViews and setListeners, because both depend on it. Without a pay password, the label reads as
 * setting one, both "forget" rows are hidden and the pay row leads to first-time setup. With one,
 * the pay row opens PayPswSettingActivity and the forget row opens SetPayPasswordActivity in reset
 * mode.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;

import com.raltalia.MayiSeller.R;

public class PasswordSettingActivity extends Activity {
	private RelativeLayout backRl;
	private RelativeLayout setpayPswRl;
	private TextView setpayPswTv;
	private RelativeLayout setloginPswRl;
	private RelativeLayout forgetpayPwdRl;
	private RelativeLayout forgetpayPwdRl2;
	private TextView forgetpayPwdTv;

	private Intent intent;
	boolean hasPayPwd;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passwordsetting);
		intent = getIntent();
		// The launching intent must carry an extras bundle; within it, a missing "hasPayPwd" key
		// reads as false.
		hasPayPwd = intent.getExtras().getBoolean("hasPayPwd");
		setViews();
		setListeners();
	}

	private void setListeners() {
		backRl.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View arg0) {
				finish();
			}
		});
		setloginPswRl.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View arg0) {
				Intent intent = new Intent(PasswordSettingActivity.this, NewWebViewActivity.class);

				// The login password is changed on a web page shown by NewWebViewActivity, with
				// "修改密码" as its title.
				intent.putExtra("url", "https://s.seller.example/user/pwd_edit.htm");
				intent.putExtra("title", "修改密码");
				startActivity(intent);
			}
		});
		setpayPswRl.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View arg0) {

				if (hasPayPwd) {
					Intent intent = new Intent(PasswordSettingActivity.this, PayPswSettingActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(PasswordSettingActivity.this, SetPayPasswordActivity.class);
					intent.putExtra("isSet", false);
					startActivity(intent);
					// This screen closes after opening first-time setup, so it is not left behind
					// with hasPayPwd still false.
					finish();
				}
			}
		});
		// The click listener is attached only when a pay password exists, which is also the only
		// case in which setViews leaves this row visible.
		if (hasPayPwd) {
			forgetpayPwdRl.setOnClickListener(new View.OnClickListener() {

				@Override public void onClick(View v) {
					Intent intent = new Intent(PasswordSettingActivity.this, SetPayPasswordActivity.class);
					intent.putExtra("isSet", true);
					startActivity(intent);
				}
			});
		}
	}

	private void setViews() {
		backRl = (RelativeLayout)findViewById(R.id.addshop_back_rl);
		setpayPswRl = (RelativeLayout)findViewById(R.id.setting_paypassword_rl);
		setpayPswTv = (TextView)findViewById(R.id.setting_paypassword_tv);
		setloginPswRl = (RelativeLayout)findViewById(R.id.setting_loginpassword_rl);
		forgetpayPwdRl = (RelativeLayout)findViewById(R.id.setting_forgetpaypwd_rl);
		forgetpayPwdRl2 = (RelativeLayout)findViewById(R.id.setting_forgetpaypwd_rl2);

		if (!hasPayPwd) {
			setpayPswTv.setText("设置支付密码");
			forgetpayPwdRl.setVisibility(View.GONE);
			forgetpayPwdRl2.setVisibility(View.GONE);
		}

	}

	@Override

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
