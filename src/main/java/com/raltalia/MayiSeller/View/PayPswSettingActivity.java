/*
 * Runs a three-step change of the six-digit payment PIN on one twelve-key pad, with a ViewPager
 * page of six dots and a title for each step. The field type tracks the step: 0 checks the old PIN
 * through ValidatePayPwdRequest, 1 records the new PIN, and 2 asks for it again and, if both
 * entries match, sends the old PIN and both new entries through PayPwdModifier. The key listeners
 * fill the shared StringBuffer sb and call checkNum at six digits. Moving to a page fires
 * onPageSelected, which rebinds titleTv and the dots to that page and empties sb. type is always
 * set before setCurrentItem, so the page handler sees the new step.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;

import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.CustomViewPager;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.request.PayPwdCallback;
import com.raltalia.MayiSeller.request.PayPwdModifier;
import com.raltalia.MayiSeller.request.ValidatePayPwdRequest;
import com.raltalia.MayiSeller.request.VerifyResultListener;

import java.util.ArrayList;

public class PayPswSettingActivity extends Activity {
	private LayoutInflater inflater;
	private RelativeLayout rl12, rl9, rl8, rl7, rl6, rl5, rl4, rl3, rl2, rl1,
			rl10, rl11;
	TextView titleTv;

	CustomViewPager vp;
	/**
	 * Holds the three inflated page views, indexed by page; both PaypswAdapter and onPageSelected
	 * read from it.
	 */
	ArrayList views = new ArrayList();
	private PaypswAdapter adapter;
	private ArrayList<ImageView> dots = new ArrayList<ImageView>();
	/**
	 * These point at the dots of whichever page setfragmentView bound last.
	 */
	ImageView dotIv1, dotIv2, dotIv3, dotIv4, dotIv5, dotIv6;
	StringBuffer sb = new StringBuffer();
	private String oldpwd,firstpwd,secendpwd;
	private RelativeLayout backRl;
	private TextView headTv;
	/**
	 * The step: 0 for the old PIN, 1 for the new PIN, 2 for the repeat of the new PIN.
	 */
	int type = 0;

	final void checkNum() {
		if (type == 0) {
			// 输入旧密码
			oldpwd=sb.toString();
			ValidatePayPwdRequest check = new ValidatePayPwdRequest(PayPswSettingActivity.this);
			// Validation is asynchronous; the step advances only once isSuccess reports true.
			check.validate(sb.toString(), new VerifyResultListener() {
				
				@Override
				public void isSuccess(boolean isSuccess) {
					if(isSuccess)
					{
						type=1;
						vp.setCurrentItem(1);
					}
					else
					{
						// a wrong old PIN: an empty pad for another try
						sb = new StringBuffer();
						setdots();
					}
				}
			});
		}
		if (type == 1) {
			// 第一次输入新密码
			firstpwd=sb.toString();
			type=2;
			vp.setCurrentItem(2);
		}
		else if (type == 2) {
			// 第二次输入新密码
			secendpwd=sb.toString();
			// For example, a first entry of 123456 and a second of 123465 differ, so the user
			// returns to step 1 and must type both new entries again; the page change clears the
			// buffer.
			if(!firstpwd.equals(secendpwd))
			{
				AppUtil.showToast(this, "两次密码不一致，请重新输入");
				type=1;
				vp.setCurrentItem(1);
				return;
			}
			//发送请求
			PayPwdModifier pp=new PayPwdModifier(this);
			pp.modifyPayPwd(oldpwd, firstpwd, secendpwd, new PayPwdCallback() {
				
				@Override
				public void isSuccess(boolean isSuccess) {
					if(isSuccess)
					{
						finish();
					}
					else
					{
						// the change failed: an empty pad to confirm the new PIN again
						sb = new StringBuffer();
						setdots();
					}
				}
			});
		}
	}

	/**
	 * Key codes as on the payment pad: 1 to 9 append that digit, 11 appends 0, 12 deletes the last
	 * digit, and 10 adds nothing.
	 */
	private void setKekboardLListener(View view, final int a) {

		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// down
					view.setBackgroundColor(Color.parseColor("#666666"));
					AppUtil.logInfo("按下", motionEvent.getAction() + "");
					if (a < 10)
						sb.append(a);
					if (a == 11) {
						sb.append("0");
					}
					if (a == 12 && sb.length() > 0) {
						sb.deleteCharAt(sb.length() - 1);
					}
					setdots();
					// Fires on the down event that brings the buffer to six digits, so no confirm
					// key is needed.
					if (sb.length() == 6) {
						checkNum();
					}
					AppUtil.logInfo("密码", String.valueOf(sb.length()));
					break;
				case MotionEvent.ACTION_MOVE:
					// drag
					break;
				case MotionEvent.ACTION_UP:
					// up
					if (a == 10 || a == 12) {
						view.setBackgroundColor(Color.parseColor("#eaeaea"));
						AppUtil.logInfo("抬起", motionEvent.getAction() + "");
					} else {
						view.setBackgroundColor(Color.parseColor("#f8f8f8"));
						AppUtil.logInfo("抬起", motionEvent.getAction() + "");
					}
					break;
				default:
					break;
				}
				// Consuming ACTION_DOWN lets this listener also receive ACTION_UP, which restores
				// the key colour.
				return true;
			}
		});
	}

	private void setListeners() {		
		backRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// From the repeat step, back returns to the new-PIN step instead of closing; from
				// steps 0 and 1 it closes the screen.
				if(type==2)
				{
					type=1;
					vp.setCurrentItem(1);
				}
				else
					finish();
			}
		});
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Rebinds titleTv and the dots to the page just shown, because each page has its
				// own copies of these views.
				setfragmentView((View) views.get(arg0));
				dotIv1.setVisibility(View.GONE);
				dotIv2.setVisibility(View.GONE);
				dotIv3.setVisibility(View.GONE);
				dotIv4.setVisibility(View.GONE);
				dotIv5.setVisibility(View.GONE);
				dotIv6.setVisibility(View.GONE);
				// Every page change starts with an empty buffer, which is how a mismatch or a back
				// press clears the entry.
				sb = new StringBuffer();
				setdots();
				// Only steps 1 and 2 set title text here.
				if (type == 1) {
					titleTv.setText("请输入新支付密码");
				}
				if (type == 2) {
					titleTv.setText("请重新输入支付密码");
				}

			}
		});
	}

	private void setViews() {
		backRl=(RelativeLayout)findViewById(R.id.setpaypsw_back_rl);
		vp = (CustomViewPager) findViewById(R.id.setpaypsw_vp);
		headTv = (TextView) findViewById(R.id.head_tv);
		inflater = LayoutInflater.from(this);
		// One paypsw_fragment view is made per step; the pager shows these same three objects
		// rather than inflating pages on demand.
		for (int i = 0; i < 3; i++) {
			View view = inflater.inflate(R.layout.paypsw_fragment, null);
			views.add(view);
		}
		adapter = new PaypswAdapter(this);
		vp.setAdapter(adapter);
		rl1 = (RelativeLayout) findViewById(R.id.keyboard_rl1);
		setKekboardLListener(rl1, 1);
		rl2 = (RelativeLayout) findViewById(R.id.keyboard_rl2);
		setKekboardLListener(rl2, 2);
		rl3 = (RelativeLayout) findViewById(R.id.keyboard_rl3);
		setKekboardLListener(rl3, 3);
		rl4 = (RelativeLayout) findViewById(R.id.keyboard_rl4);
		setKekboardLListener(rl4, 4);
		rl5 = (RelativeLayout) findViewById(R.id.keyboard_rl5);
		setKekboardLListener(rl5, 5);
		rl6 = (RelativeLayout) findViewById(R.id.keyboard_rl6);
		setKekboardLListener(rl6, 6);
		rl7 = (RelativeLayout) findViewById(R.id.keyboard_rl7);
		setKekboardLListener(rl7, 7);
		rl8 = (RelativeLayout) findViewById(R.id.keyboard_rl8);
		setKekboardLListener(rl8, 8);
		rl9 = (RelativeLayout) findViewById(R.id.keyboard_rl9);
		setKekboardLListener(rl9, 9);
		rl10 = (RelativeLayout) findViewById(R.id.keyboard_rl10);
		setKekboardLListener(rl10, 10);
		rl11 = (RelativeLayout) findViewById(R.id.keyboard_rl11);
		setKekboardLListener(rl11, 11);
		rl12 = (RelativeLayout) findViewById(R.id.keyboard_rl12);
		setKekboardLListener(rl12, 12);
		// The first page is bound by hand because the page listener is attached later in
		// setListeners and is not called for the starting page.
		setfragmentView((View) views.get(0));
		dotIv1.setVisibility(View.GONE);
		dotIv2.setVisibility(View.GONE);
		dotIv3.setVisibility(View.GONE);
		dotIv4.setVisibility(View.GONE);
		dotIv5.setVisibility(View.GONE);
		dotIv6.setVisibility(View.GONE);
	}

	/**
	 * Dot i is visible only when i is below the buffer length; for example, two digits show dots 0
	 * and 1.
	 */
	final void setdots() {
		for (int i = 0; i < dots.size(); i++) {
			if (i < sb.length())
				dots.get(i).setVisibility(View.VISIBLE);
			else
				dots.get(i).setVisibility(View.GONE);
		}
	}

	final void setfragmentView(View view) {
		// Clearing first keeps the list at exactly six entries, all taken from the given page.
		dots.clear();
		titleTv = (TextView) view.findViewById(R.id.paypsw_tv);
		dotIv1 = (ImageView) view.findViewById(R.id.paypsw_dot_iv1);
		dots.add(dotIv1);
		dotIv2 = (ImageView) view.findViewById(R.id.paypsw_dot_iv2);
		dots.add(dotIv2);
		dotIv3 = (ImageView) view.findViewById(R.id.paypsw_dot_iv3);
		dots.add(dotIv3);
		dotIv4 = (ImageView) view.findViewById(R.id.paypsw_dot_iv4);
		dots.add(dotIv4);
		dotIv5 = (ImageView) view.findViewById(R.id.paypsw_dot_iv5);
		dots.add(dotIv5);
		dotIv6 = (ImageView) view.findViewById(R.id.paypsw_dot_iv6);
		dots.add(dotIv6);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpaypassword);
		setViews();
		setListeners();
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
	 * Serves the three pre-inflated views from activity.views; the page object it returns is the
	 * view itself, which is why isViewFromObject compares by identity.
	 */
	class PaypswAdapter extends PagerAdapter {

		private PayPswSettingActivity activity;

		PaypswAdapter(PayPswSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		@Override
		public void destroyItem(ViewGroup view, int pos, Object object) {
			ViewPager viewPager = (ViewPager) view;
			// Removes the view from the pager but keeps it in activity.views, so instantiateItem
			// can add the same view back later.
			viewPager.removeView((View) activity.views.get(pos));
		}

		@Override
		public Object instantiateItem(ViewGroup view, int pos) {
			View v = (View) activity.views.get(pos);
			ViewPager viewPager = (ViewPager) view;
			viewPager.addView(v);
			return v;
		}

	}
}
