/*
 * Runs the second step of password recovery, where the user types a new password twice. The commit
 * handler checks the two entries in turn: both present, equal, then at least six characters. Only
 * then does it pass both entries and the SMS session id read from MyApplication to
 * PasswordResetHelper. The result listener closes the screen only on success. onCreate must bind
 * the views before the listeners are attached, and each pause and resume is reported to
 * MobclickAgent.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.request.PasswordResetHelper;
import com.raltalia.MayiSeller.request.PasswordResetResultListener;

public class ForgetPassword2Activity extends Activity {
	private RelativeLayout backRl;
	private TextView commit;
	EditText passwordEt1;
	EditText passwordEt2;
	/**
	 * Overwritten from the two fields at the start of every commit click, so the empty starting
	 * values are never the ones checked.
	 */
	String password1 = "";
	String password2 = "";

	private void setListeners() {
		commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				password1 = passwordEt1.getText().toString();
				password2 = passwordEt2.getText().toString();
				// The checks run in a fixed order and the first failure returns, so the user sees
				// one toast: entries "abc" and "abd" get the mismatch toast, not the length toast.
				if (password1.length() < 1 || password2.length() < 1) {
					AppUtil.showToast(ForgetPassword2Activity.this,
							"\u8bf7\u8f93\u5165\u5bc6\u7801");
					return;
				}
				if (!password1.equals(password2)) {
					AppUtil.showToast(ForgetPassword2Activity.this,
							"\u5bc6\u7801\u4e0d\u4e00\u81f4");
					return;
				}
				// Both entries are equal by this point, so testing password1 covers both; "12345"
				// is refused and "123456" passes.
				if (password1.length() < 6) {
					AppUtil.showToast(ForgetPassword2Activity.this,
							"\u5bc6\u7801\u4e0d\u80fd\u5c11\u4e8e6\u4f4d");
					return;
				}
				// The session id is read from the static field at click time, not stored when the
				// screen opens.
				new PasswordResetHelper(ForgetPassword2Activity.this)
						.resetPassword(password1, password2,
								MyApplication.smsSessionId,
								new PasswordResetResultListener() {

									@Override
									public void checkisSuccess(boolean isSuccess,
											String result) {
										// The screen closes only when the reset worked; on a failure
										// the task has shown the server's message and the user may try again.
										if (isSuccess) {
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
		backRl = (RelativeLayout) findViewById(R.id.useproducts_back_Rl);
		passwordEt1 = (EditText) findViewById(R.id.forget_telephone_et);
		passwordEt2 = (EditText) findViewById(R.id.register_password_et);
		commit = (TextView) findViewById(R.id.register_tv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.forgetpassword2);
		// Must run before setListeners, because the listeners use the view fields and would hit
		// null otherwise.
		setViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called on every destroy, whichever path closed the screen: success, back, or the system.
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// no view holds focus: no keyboard to hide
		if (getCurrentFocus() == null) {
			return super.onTouchEvent(event);
		}
		// The result of hideSoftInputFromWindow, whether the keyboard was actually hidden, becomes
		// this touch's consumed flag.
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		return im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
}
