/*
 * Phone verification step of registration. onCreate reads the "tel" and "password" extras and,
 * when MyApplication.submitRegistration is set, submits the registration, keeps the returned
 * smsSessionId in MyApplication and starts a 120-second countdown. Countdown threads post ticks to
 * handler, which shows the seconds on timeTv and re-enables it at zero. Tapping timeTv resends the
 * code and starts a new countdown. commit sends the typed code to ActivateUserRequest; on success
 * the account data goes to preferences, MyApplication and cookies, and AddShopActivity opens.
 * sendMsgTv offers activation by sending an SMS instead.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.UserInfoBean;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.CustomDialog;
import com.raltalia.MayiSeller.SelfView.DialogBuilder;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.request.ActivateUserRequest;
import com.raltalia.MayiSeller.request.LoginResultListener;
import com.raltalia.MayiSeller.request.PayConfirmCallback;
import com.raltalia.MayiSeller.request.PayConfirmRequest;
import com.raltalia.MayiSeller.request.PostResultListener;
import com.raltalia.MayiSeller.request.RegisterRequest;
import com.raltalia.MayiSeller.request.SmsCodeListener;
import com.raltalia.MayiSeller.request.SmsCodeSender;

/**
 * 验证电话号码（注册）
 * 
 */
public class CheckNumActivity extends Activity {
	private RelativeLayout backRl;
	private TextView telTv;
	EditText checkEt;
	private TextView commit;
	String tel;
	String password;
	private CustomDialog dialog;

	private TextView sendMsgTv;
	private RelativeLayout sendMsgRl;
	/**
	 * Countdown threads send ticks only while this is true; it is set true before the first
	 * countdown starts.
	 */
	boolean ispost=true;
	public TextView timeTv;
	/**
	 * Created on the main thread at field initialisation, so handleMessage runs on the UI thread
	 * even though ticks come from background threads. arg1 is the seconds left: a nonzero value
	 * disables timeTv and shows, for example, "45S", and zero re-enables it with its send label.
	 */
	public Handler handler = new Handler( ) {
		@Override
		public void handleMessage(Message msg) {
			String string;
			if ( msg.arg1 != 0 ) {
				string = msg.arg1 + "S";
				timeTv.setEnabled( false );
				timeTv.setText( string );
			}
			else {
				timeTv.setText( "发送" );
				timeTv.setEnabled( true );
			}
		};

	};
	private void setListeners() {
		backRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		timeTv.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {     
				// A resend reuses the smsSessionId stored when the registration was submitted. A
				// new countdown starts only after a success reply.
				SmsCodeSender sender = new SmsCodeSender(CheckNumActivity.this);
				sender.sendSmsCode(tel, MyApplication.smsSessionId, new SmsCodeListener() {
					
					@Override
					public void isSuccess(boolean success) {
						if (success) {

							new Thread( new Runnable() {

								@Override
								public void run() {
									
										AppUtil.logInfo("ispost", ispost+""); 
										// Counts from 120 down to 0 and sleeps one second before
										// each message. The first tick therefore shows 120 after
										// one second, and the final 0, which re-enables timeTv,
										// arrives about 121 seconds after the start. An
										// interrupted sleep skips that second's message.
										for (int i = 120; i >=0; i-- ) {
											if (ispost) {
												try {
													Thread.sleep( 1000 );
													Message message = handler.obtainMessage();
													message.arg1 = i;
													handler.sendMessage( message );
													AppUtil.logInfo("t1", i+"");
												}
												catch ( InterruptedException e ) {
													e.printStackTrace();
												}
											}										
										}										
								}
							} ).start();
						
						}
						
					}
				});



			
			}
		});
		
		commit.setOnClickListener(new View.OnClickListener() {
			private String message;

			@Override
			public void onClick(View v) {
				message = checkEt.getText().toString();
				// An empty code is rejected with a toast, and no request is sent.
				if (message.length() < 1) {
					AppUtil.showToast(CheckNumActivity.this, "请输入验证码");
				} else {
					ActivateUserRequest activate = new ActivateUserRequest(
							CheckNumActivity.this);
					activate.activate(tel, message, MyApplication.smsSessionId, new LoginResultListener() {
						private SharedPreferences pref;
						

						@Override
						public void checkisSuccess(boolean success, String sessionId,UserInfoBean userInfo) {
							if (success) {
								// Each write uses its own editor and a synchronous commit. The
								// stored password is removed, and hasPayPwd and isDistribution
								// start at 0 for the new account.
								pref = PreferenceManager.getDefaultSharedPreferences(CheckNumActivity.this);
								pref.edit().putString("username", tel).commit();
								pref.edit().remove("password").commit();
								pref.edit().putString("sessionId", sessionId).commit();
								
								String headIvUrl=userInfo.getHeadIvUrl();
								pref.edit().putString("headUrl", headIvUrl).commit();
								String nickName=userInfo.getNickName();
								pref.edit().putString("nickname", nickName).commit();
								String userId=userInfo.getUserId();
								pref.edit().putString("userId", userId).commit();
								String userMixId=userInfo.getUserMixId();
								pref.edit().putString("userMixId", userMixId).commit();
								pref.edit().putString("hasPayPwd", "0").commit();
								pref.edit().putInt("isDistribution", 0).commit();
								
								
								// The session id is kept in MyApplication and in preferences, and
								// is also saved as a cookie next to the user mix id, both with
								// path "/".
								MyApplication.sessionId = sessionId;

								HttpUtil.saveCookie("MAYI_SELLER_MSID", sessionId, ".shop.example",
										"/", CheckNumActivity.this);
								HttpUtil.saveCookie("USER_MIX_ID", userMixId, ".shop.example", "/", CheckNumActivity.this);
								Intent intent = new Intent(CheckNumActivity.this,
										AddShopActivity.class);
								startActivity(intent);
								// finish() removes this screen so that Back from AddShopActivity
								// does not reopen verification.
								finish();
							}
						}});
				}
			}
		});
		
		// This is the alternative path, in which the user sends the activation SMS instead of
		// typing a code.
		sendMsgTv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showDialog();
			}});
		
	}






	private void setViews() {
		backRl = (RelativeLayout) findViewById(R.id.addshop_back_rl);
		telTv = (TextView) findViewById(R.id.tv2);
		checkEt = (EditText) findViewById(R.id.register2_checknum_et);
		timeTv = (TextView) findViewById(R.id.register2_time_tv);
		commit = (TextView) findViewById(R.id.register2_commit_tv);
		// tel must already be read in onCreate before setViews runs, because it is shown here.
		telTv.setText(tel);
		sendMsgRl=(RelativeLayout)findViewById(R.id.register2_sendmsg_Rl);
		sendMsgTv=(TextView)findViewById(R.id.register2_sendmsg_tv);
		
		
		
	}
	final void showDialog() {

	        dialog = new DialogBuilder(CheckNumActivity.this)
	                .setMessage("即将跳转到发送激活短信页面，请勿修改短信内容（双卡用户，请使用注册手机号发送）")
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                    // The SIM country and network codes are sent through PayConfirmRequest,
	                    // whose callback does nothing with the reply. Then LoginActivity opens,
	                    // and both this screen and RegisterActivity.instance finish, so that
	                    // instance must be set. Last, the messaging app opens with the body
	                    // "USER_ACTIVATE#" plus smsSessionId for the user to send.
	                    public void onClick(DialogInterface di, int i) {
	                    	  String  conuntry=getSimCountry();
	                          AppUtil.logInfo("国家代号", conuntry);
	                          String num=getSimNum();
	                          AppUtil.logInfo("运营商代号", num);
	                          PayConfirmRequest obj=new PayConfirmRequest(CheckNumActivity.this);
	                           obj.confirmPay(getSimCountry(), getSimNum(), new PayConfirmCallback(){

								@Override
								public void isSuccess(boolean success) {
	                                   
									
								}});
	                        Intent intent = new Intent( CheckNumActivity.this, LoginActivity.class );
	                        startActivity( intent );
	                        finish();  
	                        RegisterActivity.instance.finish();
	                        Uri smsToUri = Uri.parse("smsto:10000000000");
	                        Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
	                        smsIntent.putExtra( "sms_body", "USER_ACTIVATE#"+MyApplication.smsSessionId );
	                        // Records that the SMS activation path was taken; it is committed
	                        // before the messaging app starts.
	                        PreferenceManager.getDefaultSharedPreferences(CheckNumActivity.this).edit().putBoolean("isPostRegMsg", true).commit();
	                        startActivity(smsIntent);
	                        
	                        
	                        
	                        di.dismiss();
	                    }
	                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface di, int i) {
	                        di.dismiss();

	                    }
	                }).create();
	        dialog.show();

	    }
	/**
	 * 获取SIM卡国家代码
	 */
	public String getSimCountry() {
	    TelephonyManager mTelephonyMgr;
	    mTelephonyMgr = (TelephonyManager) this
	            .getSystemService(Context.TELEPHONY_SERVICE);
	    // The operator code is the country digits followed by the network digits; for "12345" this
	    // method returns the first three, "123".
	    String code = mTelephonyMgr.getSimOperator();
	    // no SIM card: the operator code is empty, and so are country and network
	    String country =code.substring(0, Math.min(3, code.length()));
	    return country;
	}
	/**
	 * 获取SIM卡运营商代码
	 */
	public String getSimNum(){
	    TelephonyManager mTelephonyMgr;
	    mTelephonyMgr = (TelephonyManager) this
	            .getSystemService(Context.TELEPHONY_SERVICE);
	    String country=getSimCountry();
	    String code = mTelephonyMgr.getSimOperator();
	    // The network part is whatever follows the country part, so "12345" gives "45", and an
	    // empty code gives an empty string.
	    String num =code.substring(country.length(),code.length());
	    return num;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checknum);
		// The starting intent must carry extras holding "tel" and "password"; without extras
		// getExtras() returns null and this line throws.
		tel = getIntent().getExtras().getString("tel");
		password = getIntent().getExtras().getString("password");
		
		
		// When this flag is not set, no registration is sent, and resends use the smsSessionId
		// already held in MyApplication.
		if (MyApplication.submitRegistration) {
			RegisterRequest request=new RegisterRequest(this);
			request.submit(tel,password,new PostResultListener(){

				@Override
				public void postisSuccess(boolean success,String smsSessionId) {
					if (success) {
						MyApplication.smsSessionId=smsSessionId;
						
						
						ispost=true;
						new Thread( new Runnable() {

							@Override
							public void run() {
							
									AppUtil.logInfo("ispost", ispost+""); 
									for (int i = 120; i >=0; i-- ) {
										if (ispost) {
											try {
												Thread.sleep( 1000 );
												Message message = handler.obtainMessage();
												message.arg1 = i;
												handler.sendMessage( message );
												AppUtil.logInfo("t1", i+"");
											}
											catch ( InterruptedException e ) {
												e.printStackTrace();
											}
										}										
									}										
							}
						} ).start();
					
					}
				}});
			
			
		}
	
		
		// setViews must run before setListeners, because the listeners are attached to the views
		// it looks up.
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
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// no view holds focus: no keyboard to hide
		if (getCurrentFocus() == null) {
			return super.onTouchEvent(event);
		}
		// The activity only sees touches that no child view consumed, such as taps on empty space.
		// The result is true only if a keyboard was actually hidden.
		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
	
}
