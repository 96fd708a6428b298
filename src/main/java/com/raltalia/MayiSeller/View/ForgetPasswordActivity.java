/*
 * Runs the first step of password recovery: the user enters a phone number, requests an SMS code,
 * then submits the code. The send button accepts only 11-character input and calls
 * PasswordSmsCodeSender. On success, a background thread counts down from 120 and posts each
 * number to the UI-thread handler, which disables and greys the button during the wait and
 * restores it at 0. The commit button checks the stored number and a non-empty code, then calls
 * FindPwdNextRequest with the session id from MyApplication. On success it opens
 * ForgetPassword2Activity and closes this screen.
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

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.request.FindPwdNextRequest;
import com.raltalia.MayiSeller.request.PasswordResetCallback;
import com.raltalia.MayiSeller.request.PasswordSmsCodeCallback;
import com.raltalia.MayiSeller.request.PasswordSmsCodeSender;

public class ForgetPasswordActivity extends Activity {
	EditText telEt;
	EditText messageEt;
	Button sendTv;
	String tel = "";
	String message = "";
	private TextView commitTv;

	/**
	 * Checked on every tick of the countdown loop; it starts true and no code in this class
	 * assigns it.
	 */
	boolean ispost = true;
	private RelativeLayout backRl;

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may change sendTv even though the countdown posts from a worker thread.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 holds the seconds left: 37 shows "37S" and keeps the button disabled, while 0,
			// the last tick, turns it back on.
			if (msg.arg1 != 0) {
				String s = msg.arg1 + "S";
				sendTv.setEnabled(false);
				sendTv.setBackgroundColor(Color.parseColor("#666666"));
				sendTv.setText(s);
			} else {
				sendTv.setText("\u53d1\u9001");
				sendTv.setBackgroundColor(Color.parseColor("#D34E50"));
				sendTv.setEnabled(true);
			}
		};

	};

	private void setListeners() {
		sendTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tel = telEt.getText().toString();
				// Only the length is checked; the characters are not checked to be digits.
				if (tel.length() != 11) {
					AppUtil.showToast(ForgetPasswordActivity.this,
							"\u8bf7\u8f93\u516511\u4f4d\u624b\u673a\u53f7");
					return;
				}
				new PasswordSmsCodeSender(ForgetPasswordActivity.this).sendCode(tel,
						null, new PasswordSmsCodeCallback() {

							@Override
							public void isSuccess(boolean isSuccess) {
								// The countdown starts only on a successful send, so a failed send
								// leaves the button usable.
								if (isSuccess) {
									new Thread(new Runnable() {

										@Override
										public void run() {
											AppUtil.logInfo("ispost", ispost
													+ "");

											// Runs 121 times, from 120 down to 0, sleeping before
											// each post. The first number appears about one second
											// after start, and the button comes back about 121
											// seconds later.
											for (int i = 120; i >= 0; i--) {
												if (ispost) {
													try {
														Thread.sleep(1 * 1000);
														// obtainMessage takes a pooled Message already
														// targeted at this handler.
														Message msg = handler
																.obtainMessage();
														msg.arg1 = i;
														handler.sendMessage(msg);
														AppUtil.logInfo("t1", i
																+ "");
													} catch (InterruptedException e1) {
														e1.printStackTrace();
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
			public void onClick(View v) {
				message = messageEt.getText().toString();
				// Checks tel as stored by the last send click, not the field's current text; if
				// send was never pressed, tel is still "" and this check rejects.
				if (tel.length() != 11) {
					AppUtil.showToast(ForgetPasswordActivity.this,
							"\u8bf7\u8f93\u516511\u4f4d\u624b\u673a\u53f7");
					return;
				}
				if (message.length() < 1) {
					AppUtil.showToast(ForgetPasswordActivity.this,
							"\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
					return;
				}
				new FindPwdNextRequest(ForgetPasswordActivity.this)
						.submitFindPwd(tel, message,
								MyApplication.smsSessionId,
								new PasswordResetCallback() {

									@Override
									public void checkisSuccess(
											boolean isSuccess, String isCode) {
										if (isSuccess) {
											Intent i = new Intent(
													ForgetPasswordActivity.this,
													ForgetPassword2Activity.class);
											startActivity(i);
											// Finishing here removes this step, so back from the
											// second step does not return to it.
											finish();
										}

									}
								});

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
		telEt = (EditText) findViewById(R.id.forget_telephone_et);
		messageEt = (EditText) findViewById(R.id.forget_password_et);
		sendTv = (Button) findViewById(R.id.forget_commit_tv);
		commitTv = (TextView) findViewById(R.id.register_tv);
		backRl = (RelativeLayout) findViewById(R.id.forget_back_rl);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.forgetpassword);
		setViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called on every destroy, whichever path closed this screen.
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

}
