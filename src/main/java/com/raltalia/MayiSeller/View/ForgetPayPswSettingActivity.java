/*
 * Sets a six-digit payment password with an on-screen keypad and a two-page pager: page 0 takes
 * the entry and page 1 the confirmation. Each keypad press edits the shared buffer sb, and setdots
 * shows one dot per character on the page currently bound. At six characters checkNum either
 * stores the first entry and moves to page 1, or compares both entries and, if they match, sends
 * the password and the isSet flag to PayPwdSetter. The page-change listener rebinds the title and
 * dots to the new page's views and empties sb. type records the current step; it is changed before
 * setCurrentItem so the listener, which reads it to choose the title, sees the new step.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;

import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.CustomViewPager;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.request.PayPwdSetter;
import com.raltalia.MayiSeller.request.SetPayPwdCallback;

import java.util.ArrayList;

public class ForgetPayPswSettingActivity extends Activity {
	CustomViewPager vp;
	/**
	 * Both pages, inflated from the same layout; the adapter serves them by position, and
	 * setfragmentView reads the dot and title views of whichever page is current.
	 */
	ArrayList<View> views = new ArrayList<View>();
	/**
	 * Read from the intent extras in onCreate and passed unchanged to PayPwdSetter.
	 */
	private boolean isSet;
	/** 以下是小点 */
	private ArrayList<ImageView> dots = new ArrayList<ImageView>();
	private RelativeLayout backRl, rl1, rl2, rl3, rl4, rl5, rl6, rl7, rl8, rl9,
			rl10, rl11, rl12;
	/**
	 * 第一次输入的密码
	 * 
	 */
	private String firstpwd;
	/**
	 * 第二次输入的密码
	 */
	private String secendpwd;
	private TextView headTv;
	private LayoutInflater inflater;
	private PaypswAdapter adapter;
	/** 六个密码框 */
	ImageView dotIv1;
	ImageView dotIv2;
	ImageView dotIv3;
	ImageView dotIv4;
	ImageView dotIv5;
	ImageView dotIv6;
	TextView titleTv;
	/**
	 * Holds the digits typed on the current page; its length drives both the dots and the
	 * six-character trigger. It is replaced, not cleared, on a page change and after a failed
	 * submit.
	 */
	StringBuffer sb = new StringBuffer();
	/**
	 * 0:输入第一次，1：输入第二次
	 */
	int type = 0;

	final void checkNum() {
		// Reached only when sb holds six characters.
		if (type == 0) {
			firstpwd = sb.toString();
			type = 1;
			vp.setCurrentItem(1);
		} else if (type == 1) {
			secendpwd = sb.toString();
			// firstpwd is always set here, because type becomes 1 only in the branch above, right
			// after firstpwd is stored.
			if (!firstpwd.equals(secendpwd)) {
				AppUtil.showToast(this, "\u4e24\u6b21\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
				// A mismatch restarts both entries: page 0's listener run empties sb and shows the
				// first-entry title.
				type = 0;
				vp.setCurrentItem(0);
				return;
			}
			// If this fails, page 1 stays with an empty pad, and six more characters submit again.
			new PayPwdSetter(this).setPayPwd(secendpwd, isSet,
					new SetPayPwdCallback() {

						@Override
						public void isSuccess(boolean isSuccess) {
							if (isSuccess) {
								finish();
							} else {
								sb = new StringBuffer();
								setdots();
							}
						}
					});
		}

	}

	/**
	 * 数字键盘监听
	 * 
	 * @param rl
	 *            对应的控件
	 * @param item
	 *            第几个控件
	 */
	private void setKekboardLListener(View rl, final int item) {
		rl.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.parseColor("#666666"));
					AppUtil.logInfo("\u6309\u4e0b", event.getAction()
							+ "");
					// Keys 1–9 append their own digit, key 11 appends "0", and key 12 removes the
					// last character if there is one. Key 10 leaves sb unchanged but still takes
					// the pressed colour: "123" then key 12 gives "12".
					if (item < 10)
						sb.append(item);
					if (item == 11)
						sb.append("0");
					if (item == 12 && sb.length() > 0)
						sb.deleteCharAt(sb.length() - 1);
					setdots();
					// Tested after every press, so the sixth digit triggers checkNum at once
					// without a confirm key.
					if (sb.length() == 6) {
						checkNum();
					}
					AppUtil.logInfo("\u5bc6\u7801", String.valueOf(sb.length()));
					break;
				case MotionEvent.ACTION_UP:
					// Keys 10 and 12 return to a different resting colour than the digit keys.
					if (item != 10 && item != 12) {
						v.setBackgroundColor(Color.parseColor("#f8f8f8"));
						AppUtil.logInfo("\u62ac\u8d77", event
								.getAction() + "");
					} else {
						v.setBackgroundColor(Color.parseColor("#eaeaea"));
						AppUtil.logInfo("\u62ac\u8d77", event
								.getAction() + "");

					}
					break;

				default:
					break;
				}
				// Consuming the touch makes sure this view receives the matching ACTION_UP; as a
				// result no click events fire for these keys.
				return true;
			}

		});

	}

	private void setListeners() {
		backRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the first entry back closes the screen; on the confirmation it returns to
				// page 0 and starts over.
				if (type == 0) {
					finish();
				} else {
					type = 0;
					vp.setCurrentItem(0);
				}

			}
		});

		vp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Rebinds the title and dots to the newly shown page first, so the hiding, setdots
				// and title change below act on that page's views.
				setfragmentView(views.get(position));
				dotIv1.setVisibility(View.GONE);
				dotIv2.setVisibility(View.GONE);
				dotIv3.setVisibility(View.GONE);
				dotIv4.setVisibility(View.GONE);
				dotIv5.setVisibility(View.GONE);
				dotIv6.setVisibility(View.GONE);
				sb = new StringBuffer();
				setdots();
				if (type == 1) {
					titleTv.setText("\u8bf7\u91cd\u65b0\u8f93\u5165\u652f\u4ed8\u5bc6\u7801");
				} else if (type == 0)
					titleTv.setText("\u8bf7\u8f93\u5165\u652f\u4ed8\u5bc6\u7801");

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	private void setViews() {
		backRl = (RelativeLayout) findViewById(R.id.setpaypsw_back_rl);
		vp = (CustomViewPager) findViewById(R.id.setpaypsw_vp);
		headTv = (TextView) findViewById(R.id.head_tv);
		inflater = LayoutInflater.from(this);
		// One copy of the same layout for each step.
		for (int i = 0; i < 2; i++) {
			View view = inflater.inflate(R.layout.paypsw_fragment, null);
			views.add(view);
		}
		adapter = new PaypswAdapter();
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
		// Binds page 0 by hand; this must follow the inflation loop, since it reads views.get(0).
		setfragmentView(views.get(0));
		dotIv1.setVisibility(View.GONE);
		dotIv2.setVisibility(View.GONE);
		dotIv3.setVisibility(View.GONE);
		dotIv4.setVisibility(View.GONE);
		dotIv5.setVisibility(View.GONE);
		dotIv6.setVisibility(View.GONE);
		titleTv.setText("\u8bf7\u8f93\u5165\u65b0\u652f\u4ed8\u5bc6\u7801");
	}



	/** 小点 */
	final void setdots() {

		// After setfragmentView there are six dots; with sb length 3 the first three show and the
		// last three are hidden.
		for (int i = 0; i < dots.size(); i++) {
			if (i < sb.length()) {
				dots.get(i).setVisibility(View.VISIBLE);
			} else
				dots.get(i).setVisibility(View.GONE);
		}

	}

	final void setfragmentView(View page) {
		// Clearing first keeps dots at exactly the six views of the given page.
		dots.clear();
		titleTv = (TextView) page.findViewById(R.id.paypsw_tv);
		dotIv1 = (ImageView) page.findViewById(R.id.paypsw_dot_iv1);
		dots.add(dotIv1);
		dotIv2 = (ImageView) page.findViewById(R.id.paypsw_dot_iv2);
		dots.add(dotIv2);
		dotIv3 = (ImageView) page.findViewById(R.id.paypsw_dot_iv3);
		dots.add(dotIv3);
		dotIv4 = (ImageView) page.findViewById(R.id.paypsw_dot_iv4);
		dots.add(dotIv4);
		dotIv5 = (ImageView) page.findViewById(R.id.paypsw_dot_iv5);
		dots.add(dotIv5);
		dotIv6 = (ImageView) page.findViewById(R.id.paypsw_dot_iv6);
		dots.add(dotIv6);
	}

	class PaypswAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Fixed at two, the number of pages inflated into views.
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			// The page objects are the views themselves, so an identity check matches them.
			return arg0 == arg1;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setpaypassword);
		// The caller must start this activity with an extras bundle; getBoolean gives false if the
		// "isSet" key is absent.
		isSet = getIntent().getExtras().getBoolean("isSet");
		// Must come before setListeners, which uses vp and backRl.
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

}
