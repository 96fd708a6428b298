/*
 * Asks the server for a verification code and checks it before the user goes on to set or reset
 * the pay password. The isSet extra from the launching intent picks the header text and the
 * request type used by both the send and validate calls. After a successful send, a background
 * thread counts from 120 down to 0 once a second through handler, which keeps the send button
 * disabled and showing the seconds left. A code that validates opens ForgetPayPswSettingActivity
 * with the same isSet flag and closes this screen.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;

import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.request.PayPwdValidateListener;
import com.raltalia.MayiSeller.request.PayPwdValidator;
import com.raltalia.MayiSeller.request.SendPayPwdCodeCallback;
import com.raltalia.MayiSeller.request.SendPayPwdCodeRequest;

public class SetPayPasswordActivity extends Activity {


	private TextView headTv,commitTv;
	private RelativeLayout backRl;
	EditText messageEt;
	Button sendTv;

	private String tel = "";
	String message = "";
	/**
	 * The countdown thread posts a tick only while this is true.
	 */
	boolean ispost = true;
	/**
	 * type1 is used when isSet is true and type2 otherwise, the same way for sending and for
	 * validating.
	 */
	String type1 = "ADDPAYPWD_MOBILEPHONE";
	String type2 = "FORGETPAYPWD_MOBILEPHONE";
/**
 * Read in onCreate from the launching intent's extras, so that intent must carry extras.
 */
boolean isSet;
	private void setListeners() {
		sendTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String type = isSet?type1:type2;
				SendPayPwdCodeRequest spcr = new SendPayPwdCodeRequest(SetPayPasswordActivity.this);
				spcr.sendCode(type, new SendPayPwdCodeCallback() {
					@Override
					public void isSuccess(boolean isSuccess) {
						if (isSuccess) {
							// Sleeps one second before each tick for x from 120 down to 0. The
							// button shows "120S" after one second and comes back after about 121
							// seconds. UI changes go through handler because this runs off the
							// main thread.
							new Thread(new Runnable() {
								public void run() {
									AppUtil.logInfo("ispost", ispost+"");
									for (int x = 120; x >= 0; x--) {
										if (ispost) {
											try {
												Thread.sleep(1000L);
												Message msg = handler.obtainMessage();
												msg.arg1 = x;
												handler.sendMessage(msg);
												AppUtil.logInfo("t1", x + "");
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}).start();
						}
					}
				});
			}
		});
		commitTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				message = messageEt.getText().toString();
				// An empty field gives a toast and sends no request.
				if (message.length()<1) {
					AppUtil.showToast(SetPayPasswordActivity.this, "请输入验证码");
				}else{
					String type = isSet?type1:type2;
					PayPwdValidator verCode = new PayPwdValidator(SetPayPasswordActivity.this);
					verCode.validatePayPwd(type, message, new PayPwdValidateListener() {
						@Override
						public void isSuccess(boolean isSuccess) {
							if (isSuccess) {
								// isSet is passed on so the next screen knows which case applies.
								// finish keeps back navigation from returning to this code screen.
								Intent intent=new Intent(SetPayPasswordActivity.this,ForgetPayPswSettingActivity.class);
								intent.putExtra("isSet", isSet);
								startActivity(intent);
								finish();
							}
						}
					});
				}
			}
		});
		backRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setViews() {
		messageEt = (EditText) findViewById(R.id.forget_password_et);
		sendTv = (Button) findViewById(R.id.forget_commit_tv);
		commitTv = (TextView) findViewById(R.id.register_tv);
		backRl = (RelativeLayout) findViewById(R.id.forget_back_rl);
		headTv = (TextView) findViewById(R.id.head_tv);
		if(isSet){
			headTv.setText("忘记支付密码");
		}else{
			headTv.setText("设置支付密码");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpaypassword);
		isSet = getIntent().getExtras().getBoolean("isSet");
		setViews();
		setListeners();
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
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * arg1 carries the seconds left. Any non-zero value, such as 45, disables the button, greys it
	 * and shows "45S". Zero restores the "发送" text, the red colour and clicking.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 != 0) {
				String SendNo = msg.arg1 + "S";
				sendTv.setEnabled(false);// 不可点击
				sendTv.setBackgroundColor(Color.parseColor("#666666"));
				sendTv.setText(SendNo);
			} else {
				sendTv.setText("发送");
				sendTv.setBackgroundColor(Color.parseColor("#D34E50"));
				sendTv.setEnabled(true);
			}
		};
	};
}
