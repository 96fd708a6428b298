/*
 * Collects a six-digit payment PIN on a twelve-key touch pad and submits it for the order named in
 * the launching intent. Each key's touch listener edits the shared StringBuffer sb, setdots
 * mirrors its length onto six dot images, and reaching six digits calls checkNum. checkNum sends
 * orderSn and the digits through PayRequest; on success it closes this screen and the
 * NewWebViewActivity instance and reloads that activity's web view, and on either outcome clear
 * resets the pad. setViews must run after setContentView, since it and setfragmentView look views
 * up in the inflated keyboard layout.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.request.PayListener;
import com.raltalia.MayiSeller.request.PayRequest;

import java.util.ArrayList;

public class PayActivity extends Activity {
	private LayoutInflater inflater;
	private RelativeLayout rl12,rl9,rl8,rl7,rl6,rl5,rl4,rl3,rl2,rl1,rl10,rl11;
	private ImageView closeIv;
	private TextView titleTv, paynumTv;
	private ArrayList views = new ArrayList();
	private DialogActivity.DialogAdapter adapter;
	private ArrayList<ImageView> dots = new ArrayList<ImageView>();
	private ImageView dotIv1, dotIv2, dotIv3, dotIv4, dotIv5, dotIv6;
	/**
	 * Digits typed so far, read by checkNum as the PIN; a reset replaces the buffer rather than
	 * emptying it.
	 */
	StringBuffer sb=new StringBuffer();
	/**
	 * Copied from the intent extras in onCreate; orderSn is sent with the PIN, while description
	 * and amount only fill the header texts.
	 */
	private String orderSn,description,amount;
	
	final void checkNum() {
		// The outcome comes back through the PayListener callback rather than as a return value.
		new PayRequest(PayActivity.this).submit(orderSn, sb.toString(), new PayListener() {
			
			@Override
			public void isSuccess(boolean isPay) {
				if(isPay)
				{
				finish();
				// Closes the other screen through its static reference and reloads its static web
				// view.
				NewWebViewActivity.ActivityA.finish();
				NewWebViewActivity.webview.reload();
				}
				// Runs on both outcomes, so a rejected PIN leaves an empty pad for another try.
				clear();
			}
		});
	}

	final void clear() {
		// Re-collects the six dot images before hiding them; setfragmentView clears the list
		// first, so it never holds more than six.
		setfragmentView();
		sb=new StringBuffer();
		dotIv1.setVisibility(View.GONE);
		dotIv2.setVisibility(View.GONE);
		dotIv3.setVisibility(View.GONE);
		dotIv4.setVisibility(View.GONE);
		dotIv5.setVisibility(View.GONE);
		dotIv6.setVisibility(View.GONE);
	}
	/**
	 * Key codes: 1 to 9 append that digit, 11 appends 0, 12 deletes the last digit, and 10 adds
	 * nothing but still changes colour on press.
	 */
	private void setKekboardLListener(View view,final int a) {

		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view,MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// down
					view.setBackgroundColor(Color.parseColor("#666666"));
					AppUtil.logInfo("按下", motionEvent.getAction()+"");
					// For example, keys 4, 11, 12 take the buffer through "4", "40" and back to
					// "4".
					if(a<10)
						sb.append(a);
					if(a==11)
					{
						sb.append("0");
					}
					if(a==12&&sb.length()>0)
					{
						sb.deleteCharAt(sb.length()-1);
					}
					setdots();
					// Checked after every down event, so the sixth digit submits at once without a
					// confirm key.
					if(sb.length()==6)
					{
						checkNum();
					}
					AppUtil.logInfo("密码",String.valueOf(sb.length()));
					break;
				case MotionEvent.ACTION_MOVE:
					// drag
					break;
				case MotionEvent.ACTION_UP:
					// up
					if(a==10||a==12)
					{
						view.setBackgroundColor(Color.parseColor("#eaeaea"));
					AppUtil.logInfo("抬起", motionEvent.getAction()+"");
					}
					else
					{
						view.setBackgroundColor(Color.parseColor("#f8f8f8"));
						AppUtil.logInfo("抬起", motionEvent.getAction()+"");
					}
					break;
				default:
					break;
				}
				// Consuming ACTION_DOWN is what lets this listener also receive the matching
				// ACTION_UP that restores the key colour.
				return true;
			}
		});
	}
	private void setListeners() {
		closeIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
	}
	private void setViews() {
		titleTv=(TextView)findViewById(R.id.keyboard_title_tv);
		titleTv.setText(description);
		paynumTv=(TextView)findViewById(R.id.keyboard_paynum_tv);
		paynumTv.setText("￥"+amount);
		closeIv=(ImageView)findViewById(R.id.keyboard_close_iv);
		rl1=(RelativeLayout)findViewById(R.id.keyboard_rl1);
		rl2=(RelativeLayout)findViewById(R.id.keyboard_rl2);
		rl3=(RelativeLayout)findViewById(R.id.keyboard_rl3);
		rl4=(RelativeLayout)findViewById(R.id.keyboard_rl4);
		rl5=(RelativeLayout)findViewById(R.id.keyboard_rl5);
		rl6=(RelativeLayout)findViewById(R.id.keyboard_rl6);
		rl7=(RelativeLayout)findViewById(R.id.keyboard_rl7);
		rl8=(RelativeLayout)findViewById(R.id.keyboard_rl8);
		rl9=(RelativeLayout)findViewById(R.id.keyboard_rl9);
		rl10=(RelativeLayout)findViewById(R.id.keyboard_rl10);
		rl11=(RelativeLayout)findViewById(R.id.keyboard_rl11);
		rl12=(RelativeLayout)findViewById(R.id.keyboard_rl12);
		setKekboardLListener(rl1, 1);
		setKekboardLListener(rl2, 2);
		setKekboardLListener(rl3, 3);
		setKekboardLListener(rl4, 4);
		setKekboardLListener(rl5, 5);
		setKekboardLListener(rl6, 6);
		setKekboardLListener(rl7, 7);
		setKekboardLListener(rl8, 8);
		setKekboardLListener(rl9, 9);
		setKekboardLListener(rl10, 10);
		setKekboardLListener(rl11, 11);
		setKekboardLListener(rl12, 12);
		setfragmentView();
		dotIv1.setVisibility(View.GONE);
		dotIv2.setVisibility(View.GONE);
		dotIv3.setVisibility(View.GONE);
		dotIv4.setVisibility(View.GONE);
		dotIv5.setVisibility(View.GONE);
		dotIv6.setVisibility(View.GONE);
	}

	/**
	 * Dot i shows only when i is below the buffer length: with three digits, dots 0 to 2 show and
	 * 3 to 5 hide.
	 */
	final void setdots() {
		for (int i = 0; i < dots.size(); i++) {
			if(i<sb.length())
				dots.get(i).setVisibility(View.VISIBLE);
			else
			dots.get(i).setVisibility(View.GONE);
		}
	}
	private void setfragmentView() {
		dots.clear();
		dotIv1 = (ImageView) findViewById(R.id.paypsw_dot_iv1);
		dots.add(dotIv1);
		dotIv2 = (ImageView) findViewById(R.id.paypsw_dot_iv2);
		dots.add(dotIv2);
		dotIv3 = (ImageView) findViewById(R.id.paypsw_dot_iv3);
		dots.add(dotIv3);
		dotIv4 = (ImageView) findViewById(R.id.paypsw_dot_iv4);
		dots.add(dotIv4);
		dotIv5 = (ImageView) findViewById(R.id.paypsw_dot_iv5);
		dots.add(dotIv5);
		dotIv6 = (ImageView) findViewById(R.id.paypsw_dot_iv6);
		dots.add(dotIv6);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		Intent intent=getIntent();
		// getExtras is used without a null check, so the launching intent must carry these extras.
		orderSn=intent.getExtras().getString("orderSn");
		description=intent.getExtras().getString("description");
		amount=intent.getExtras().getString("amount");
		setContentView(R.layout.keyboard);
		// The window size comes from the width and height stored on MyApplication rather than from
		// the layout.
		getWindow().setLayout(MyApplication.windowWidth, MyApplication.windowHeight);
		setViews();
		setListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MobclickAgent pause and resume calls are paired with the activity lifecycle for
		// analytics session tracking.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
