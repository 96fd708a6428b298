/*
 * Drives the app's account screens under Robolectric against Backend, whose admin queries seed and
 * read seller accounts. The flows covered are logging in, registering with a texted code, the
 * no-SIM activation path, resetting a password, setting up the first shop and logging out. Each
 * test types into fields by id, taps, and waits with Backend.settle until a toast, a session id, a
 * finishing screen or a pending activity start shows the asynchronous request has come back.
 * Results are checked both on the screen reached and in the account Backend.admin reports. Session
 * state lives in static MyApplication fields, so it is cleared after every test.
 */
package com.raltalia.MayiSeller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.View.AddShopActivity;
import com.raltalia.MayiSeller.View.CheckNumActivity;
import com.raltalia.MayiSeller.View.ForgetPassword2Activity;
import com.raltalia.MayiSeller.View.ForgetPasswordActivity;
import com.raltalia.MayiSeller.View.LoginActivity;
import com.raltalia.MayiSeller.View.NewHome;
import com.raltalia.MayiSeller.View.RegisterActivity;
import com.raltalia.MayiSeller.View.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AccountTest {

	/**
	 * smsSessionId is reset to an empty string, not null, because tests wait on it with isEmpty().
	 * Without the reset, the static session fields would carry a login into the next test.
	 */
	@After
	public void resetSession() {
		MyApplication.sessionId = null;
		MyApplication.smsSessionId = "";
	}

	/**
	 * A view that is not an EditText fails here with ClassCastException.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the view and waits for the next screen the activity asks for. */
	private static String tapToNext(Activity a, int id) throws Exception {
		// The click only starts the request; Backend.next is polled until the activity has a start
		// pending, and then that intent's class name is returned.
		a.findViewById(id).performClick();
		Backend.settle(() -> Backend.next(a) != null);
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static LoginActivity login(String phone, String password) {
		// Each call builds a fresh LoginActivity with both fields filled, but leaves the tap to
		// the caller.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_telephone_et, phone);
		type(login, R.id.login_password_et, password);
		return login;
	}

	private static String outboxCode(String phone) throws Exception {
		String[] code = new String[1];
		// The admin lookup repeats until its code is non-empty; its checked exception is rethrown
		// unchecked from inside the lambda.
		Backend.settle(() -> {
			try {
				code[0] = Backend.admin("outbox?phone=" + phone).getString("code");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return !code[0].isEmpty();
		});
		return code[0];
	}

	/** A finger on an empty spot of the screen while no field holds focus. */
	private static void touchOutside(Activity a) {
		View focus = a.getCurrentFocus();
		if (focus != null) {
			focus.clearFocus();
		}
		assertNull(a.getCurrentFocus());
		// Only ACTION_DOWN is sent, at x 700 and y 1200 with both times 0; the test goes on as
		// long as dispatching it throws nothing.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 700, 1200, 0));
	}

	private static JSONObject account(String phone) throws Exception {
		return Backend.admin("state?seller=" + phone).getJSONObject("account");
	}

	@Test
	public void logInWithTheRightAndAWrongPassword() throws Exception {
		String phone = Backend.newSeller("");
		LoginActivity wrong = login(phone, "wrong12");
		wrong.findViewById(R.id.login_tv).performClick();
		Backend.settle(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Backend.next(wrong));

		assertEquals(NewHome.class.getName(), tapToNext(login(phone, "secret1"), R.id.login_tv));
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals(MyApplication.sessionId, pref.getString("sessionId", null));
		assertEquals(account(phone).getString("userId"), pref.getString("userId", null));
		assertFalse(pref.contains("password")); // the password is not kept on the phone
	}

	@Test
	public void registerAndActivateWithTheTextedCode() throws Exception {
		String phone = Backend.newPhone();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		touchOutside(reg);
		type(reg, R.id.register_telephone_et, phone);
		type(reg, R.id.register_password_et, "secret1");
		((CheckBox) reg.findViewById(R.id.register_cb)).setChecked(true);
		reg.findViewById(R.id.register_tv).performClick();
		Intent it = shadowOf(reg).getNextStartedActivity();
		assertEquals(CheckNumActivity.class.getName(), it.getComponent().getClassName());
		CheckNumActivity check = Robolectric.buildActivity(CheckNumActivity.class, it).setup().get();
		// Waiting for smsSessionId first means CheckNumActivity's request has come back before the
		// code is read.
		Backend.settle(() -> !MyApplication.smsSessionId.isEmpty());
		type(check, R.id.register2_checknum_et, outboxCode(phone)); // texted at registration
		assertEquals(AddShopActivity.class.getName(), tapToNext(check, R.id.register2_commit_tv));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(check).contains("password"));
		assertEquals("0", account(phone).getString("isSetShop"));
		assertEquals(AddShopActivity.class.getName(), tapToNext(login(phone, "secret1"), R.id.login_tv));
	}

	@Test
	public void theActivationTextGoesOutOnAPhoneWithoutASimCard() throws Exception {
		Robolectric.buildActivity(RegisterActivity.class).setup(); // the screen CheckNum closes
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator("");
		CheckNumActivity check = Robolectric.buildActivity(CheckNumActivity.class,
				new Intent().putExtra("tel", Backend.newPhone()).putExtra("password", "secret1")).setup().get();
		Backend.settle(() -> !MyApplication.smsSessionId.isEmpty()); // registered
		check.findViewById(R.id.register2_sendmsg_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(Intent.ACTION_SENDTO, shadowOf(check).getNextStartedActivity().getAction());
		assertEquals(LoginActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetAForgottenPasswordAndLogInWithTheNewOne() throws Exception {
		String phone = Backend.newSeller("");
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		type(forget, R.id.forget_telephone_et, phone);
		forget.findViewById(R.id.forget_commit_tv).performClick();
		type(forget, R.id.forget_password_et, outboxCode(phone));
		Backend.settle(() -> !MyApplication.smsSessionId.isEmpty());
		forget.findViewById(R.id.register_tv).performClick();
		Backend.settle(() -> Backend.next(forget) != null);
		Intent it = shadowOf(forget).getNextStartedActivity();
		assertEquals(ForgetPassword2Activity.class.getName(), it.getComponent().getClassName());
		ForgetPassword2Activity reset = Robolectric.buildActivity(ForgetPassword2Activity.class, it).setup().get();
		type(reset, R.id.forget_telephone_et, "newpass1");
		type(reset, R.id.register_password_et, "newpass1");
		reset.findViewById(R.id.register_tv).performClick();
		Backend.settle(reset::isFinishing);
		assertEquals("newpass1", account(phone).getString("password"));
		// the code is used up: a second reset is refused, and the screen stays for another try
		ForgetPassword2Activity again = Robolectric.buildActivity(ForgetPassword2Activity.class, it).setup().get();
		touchOutside(again);
		type(again, R.id.forget_telephone_et, "newpass2");
		type(again, R.id.register_password_et, "newpass2");
		again.findViewById(R.id.register_tv).performClick();
		Backend.settle(() -> "请先验证手机".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		assertEquals(NewHome.class.getName(), tapToNext(login(phone, "newpass1"), R.id.login_tv));
	}

	@Test
	public void createTheShopAfterSignUpAndReachNewHome() throws Exception {
		String phone = Backend.newPhone();
		Backend.admin("seller?phone=" + phone + "&password=secret1&isSetShop=0");
		assertEquals(AddShopActivity.class.getName(), Backend.login(phone).getComponent().getClassName());
		AddShopActivity shop = Robolectric.buildActivity(AddShopActivity.class).setup().get();

		shop.findViewById(R.id.addshopset_logo_iv).performClick();
		File picture = new File(shop.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// receiveResult answers the intent that the logo tap started with RESULT_OK and the
		// picture's file uri, as a gallery would.
		shadowOf(shop).receiveResult(shadowOf(shop).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		Backend.settle(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

		type(shop, R.id.addshopset_name_et, "Ann's shop");
		type(shop, R.id.addshopset_desc_et, "tea");
		assertEquals(NewHome.class.getName(), tapToNext(shop, R.id.addshopset_commit_tv));
		JSONObject a = account(phone);
		assertEquals("1", a.getString("isSetShop"));
		assertEquals("Ann's shop", a.getJSONObject("shop").getString("shopName"));
		assertFalse(a.getJSONObject("shop").getString("logoUrl").isEmpty());
		assertEquals(NewHome.class.getName(), Backend.login(phone).getComponent().getClassName());
	}

	@Test
	public void logOutFromSettings() throws Exception {
		Backend.login(Backend.newSeller(""));
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_quit_rl).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setting.isFinishing());
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(setting);
		assertNull(pref.getString("sessionId", null));
		assertNull(pref.getString("userId", null));
	}
}
