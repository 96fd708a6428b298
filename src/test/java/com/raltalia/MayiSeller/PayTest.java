/*
 * Robolectric tests of the pay password (first set-up, change, reset) and of paying or confirming
 * an order, checked against the pay password, balance and order state the test backend keeps. Each
 * screen is built by hand from the intent the previous screen started, because Robolectric does
 * not launch activities itself. withPin creates a seller with a balance of 100 and a PIN set
 * through setPin, which requests an SMS code, reads it from the backend outbox and enters the PIN
 * twice. press drives the on-screen PIN pad with touch events, and settleRequest waits until the
 * loading dialog a request shows has closed.
 */
package com.raltalia.MayiSeller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.raltalia.MayiSeller.SelfView.CustomViewPager;
import com.raltalia.MayiSeller.View.ForgetPayPswSettingActivity;
import com.raltalia.MayiSeller.View.NewWebViewActivity;
import com.raltalia.MayiSeller.View.OrderDetailsActivity;
import com.raltalia.MayiSeller.View.OrderformActivity;
import com.raltalia.MayiSeller.View.PasswordSettingActivity;
import com.raltalia.MayiSeller.View.PayActivity;
import com.raltalia.MayiSeller.View.PayPswSettingActivity;
import com.raltalia.MayiSeller.View.SetPayPasswordActivity;
import com.raltalia.MayiSeller.View.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class PayTest {

	@Test
	public void setAPayPasswordWithTheSmsCode() throws Exception {
		String phone = Backend.newSeller("");
		Backend.login(phone);
		PasswordSettingActivity settings = passwordSettings();
		settings.findViewById(R.id.setting_paypassword_rl).performClick();
		setPin(phone, shadowOf(settings).getNextStartedActivity(), "123456");
		assertEquals("123456", account(phone).getString("payPwd"));
	}

	@Test
	public void changeThePayPasswordRefusesAWrongOldPin() throws Exception {
		String phone = withPin("123456");
		PasswordSettingActivity settings = passwordSettings();
		settings.findViewById(R.id.setting_paypassword_rl).performClick();
		PayPswSettingActivity change = Robolectric.buildActivity(PayPswSettingActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals("请输入原支付密码", ((TextView) change.findViewById(R.id.paypsw_tv)).getText().toString());
		press(change, "654321");
		settleRequest();
		// Page 0 is still the old-PIN step.
		assertEquals(0, ((CustomViewPager) change.findViewById(R.id.setpaypsw_vp)).getCurrentItem());
		press(change, "123456"); // the pad was emptied for another try
		settleRequest();
		// Twelve keys: the new PIN and its confirmation, six digits each.
		press(change, "222222222222");
		Backend.settle(change::isFinishing);
		assertEquals("222222", account(phone).getString("payPwd"));
	}

	@Test
	public void resetAForgottenPayPassword() throws Exception {
		String phone = withPin("123456");
		PasswordSettingActivity settings = passwordSettings();
		settings.findViewById(R.id.setting_forgetpaypwd_rl).performClick();
		Intent forget = shadowOf(settings).getNextStartedActivity();
		assertTrue(forget.getBooleanExtra("isSet", false));
		setPin(phone, forget, "777777");
		assertEquals("777777", account(phone).getString("payPwd"));
	}

	@Test
	public void payAnOrderFromTheBalance() throws Exception {
		String phone = withPin("123456");
		String sn = Backend.admin("order?seller=" + phone + "&amount=30").getString("orderSn");
		Intent page = new Intent().putExtra("url", "https://s.seller.example/order/order_topay.htm?orderSn=" + sn)
				.putExtra("title", "支付");
		NewWebViewActivity web = Robolectric.buildActivity(NewWebViewActivity.class, page).setup().get();
		shadowOf(NewWebViewActivity.webview).getWebViewClient().shouldOverrideUrlLoading(NewWebViewActivity.webview,
				"https://s.seller.example/mobile_action/yepay?fkSn=" + sn + "&description=tea&amount=30");
		// The pay screen starts only after a server reply, so the test waits for a started intent.
		Backend.settle(() -> Backend.next(web) != null);
		IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();

		press(pay, "654321");
		settleRequest();
		assertFalse(pay.isFinishing());
		press(pay, "123456");
		Backend.settle(pay::isFinishing);
		assertTrue(web.isFinishing());
		JSONObject state = Backend.admin("state?seller=" + phone);
		assertEquals("PAID", state.getJSONArray("orders").getJSONObject(0).getString("state"));
		// 100 - 30 = 70.
		assertEquals(70.0, state.getJSONObject("account").getDouble("balance"), 0.001);
	}

	@Test
	public void confirmAPaymentFromTheOrderDetails() throws Exception {
		String phone = Backend.newSeller("");
		Backend.login(phone);
		String sn = Backend.admin("order?seller=" + phone + "&amount=12").getString("orderSn");
		OrderformActivity.webview = null; // opened from a web page: the orders list was never open
		Intent page = new Intent().putExtra("url", "https://s.seller.example/order/S.htm").putExtra("title", "订单");
		NewWebViewActivity web = Robolectric.buildActivity(NewWebViewActivity.class, page).setup().get();
		shadowOf(NewWebViewActivity.webview).getWebViewClient().shouldOverrideUrlLoading(NewWebViewActivity.webview,
				"https://s.seller.example/mobile_action/order_detail?orderSn=" + sn);
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
				shadowOf(web).getNextStartedActivity()).setup().get();
		// The details page's WebView sits inside a PullToRefreshWebView; getRefreshableView
		// returns it.
		WebView wv = ((PullToRefreshWebView) details.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv,
				"https://s.seller.example/mobile_action/confirm_payment?orderSn=" + sn);
		Backend.settle(details::isFinishing);
		assertEquals("PAID", Backend.admin("state?seller=" + phone).getJSONArray("orders").getJSONObject(0).getString("state"));
	}

	/** A logged-in seller whose pay password is already set, through SetPayPasswordActivity. */
	private static String withPin(String pin) throws Exception {
		String phone = Backend.newSeller("&balance=100");
		Backend.login(phone);
		// Opens SetPayPasswordActivity by class name with isSet false, unlike the
		// forgotten-password path, which passes true.
		Intent set = new Intent().setClassName("com.raltalia.MayiSeller", SetPayPasswordActivity.class.getName())
				.putExtra("isSet", false);
		setPin(phone, set, pin);
		return phone;
	}

	/** SettingActivity's pay password row, as the app opens PasswordSettingActivity. */
	private static PasswordSettingActivity passwordSettings() throws Exception {
		// The row opens PasswordSettingActivity only after a server reply, hence the wait for a
		// started intent.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_marge_rl).performClick();
		Backend.settle(() -> Backend.next(setting) != null);
		return Robolectric.buildActivity(PasswordSettingActivity.class, shadowOf(setting).getNextStartedActivity())
				.setup().get();
	}

	/** SetPayPasswordActivity: the SMS code from the outbox, then the PIN twice. */
	private static void setPin(String phone, Intent intent, String pin) throws Exception {
		SetPayPasswordActivity code = Robolectric.buildActivity(SetPayPasswordActivity.class, intent).setup().get();
		// Requests the SMS code, then waits for its loading dialog to close before reading the
		// code from the backend outbox.
		code.findViewById(R.id.forget_commit_tv).performClick();
		settleRequest();
		((EditText) code.findViewById(R.id.forget_password_et))
				.setText(Backend.admin("outbox?phone=" + phone).getString("code"));
		// Submitting the code starts ForgetPayPswSettingActivity after the server accepts it.
		code.findViewById(R.id.register_tv).performClick();
		Backend.settle(() -> Backend.next(code) != null);
		ForgetPayPswSettingActivity twice = Robolectric.buildActivity(ForgetPayPswSettingActivity.class,
				shadowOf(code).getNextStartedActivity()).setup().get();
		// The PIN and its confirmation are pressed in one run, for example "777777777777".
		press(twice, pin + pin);
		Backend.settle(twice::isFinishing);
	}

	/** Presses keys on the screen's PIN pad: digits, D = delete. */
	private static void press(Activity a, String keys) {
		for (char k : keys.toCharArray()) {
			// Maps a key to its view id number: digits 1 to 9 map to themselves, '0' to 11 and 'D'
			// to 12, so "105" presses keyboard_rl1, keyboard_rl11, keyboard_rl5.
			int n = k == 'D' ? 12 : k == '0' ? 11 : k - '0';
			// getIdentifier finds the id by name at run time, since the key ids are built from the
			// number.
			android.view.View key = a.findViewById(a.getResources().getIdentifier("keyboard_rl" + n, "id", a.getPackageName()));
			// The pad is driven by touch, so each key gets a down and then an up event at (0, 0).
			key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
	}

	/** Waits until the request's loading dialog is gone. */
	private static void settleRequest() throws InterruptedException {
		// Passes when no dialog has been shown or the latest one has closed, so it returns at once
		// if the request showed none.
		Backend.settle(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		});
	}

	/**
	 * The account object holds the payPwd and balance the tests assert on.
	 */
	private static JSONObject account(String phone) throws Exception {
		return Backend.admin("state?seller=" + phone).getJSONObject("account");
	}
}
