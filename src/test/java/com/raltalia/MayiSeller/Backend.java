/*
 * Gives the tests one static toolbox. admin sends GET requests that create sellers and buyers,
 * push chat messages and read the server's state. settle pumps the main looper while the app's
 * network threads finish. newSeller and login belong together, since login types the same password
 * that newSeller always sets.
 */
package com.raltalia.MayiSeller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.raltalia.MayiSeller.View.LoginActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helpers around the backend replacement (stubs/server, reached through stubs/hosts):
 * its admin requests, waiting for the app's network work, and logging a seller in.
 */
public final class Backend {

	/**
	 * Shared by every newPhone call and not seeded, so each run draws different numbers.
	 */
	private static final Random RANDOM = new Random();

	/** A GET of /admin/&lt;query&gt; on the backend replacement, as JSON. */
	public static JSONObject admin(String query) throws Exception {
		// getInputStream throws on an error status, so a failed admin call fails the test instead
		// of returning JSON.
		HttpURLConnection c = (HttpURLConnection) new URL("http://seller.example/admin/" + query).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A fresh 11-digit phone number, so tests never share an account. */
	public static String newPhone() {
		// nextInt gives 0 to 99999999, padded to eight digits: 4217 becomes 00004217, so the phone
		// is 13900004217.
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** Creates a seller with a set-up shop; extra is more admin params, e.g. "&balance=100". */
	public static String newSeller(String extra) throws Exception {
		String phone = newPhone();
		admin("seller?phone=" + phone + "&password=secret1&nickname=Ann&isSetShop=1" + extra);
		return phone;
	}

	/** Runs the main looper until done holds (network tasks run on their own threads). */
	public static void settle(BooleanSupplier done) throws InterruptedException {
		// The 20 second deadline is checked only after the condition, so a condition that is
		// already true returns at once.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			// The short sleep lets background threads post their results before the next idle.
			Thread.sleep(30);
		}
	}

	/** The activity that a started one has asked to open next, or null. */
	public static Intent next(Activity activity) {
		return shadowOf(activity).peekNextStartedActivity();
	}

	/** Title and message of the latest showing DialogBuilder dialog, or "". */
	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog without the title view is not a DialogBuilder one and counts as none.
		if (d == null || !d.isShowing() || d.findViewById(R.id.title) == null) {
			return "";
		}
		return ((TextView) d.findViewById(R.id.title)).getText() + " " + ((TextView) d.findViewById(R.id.message)).getText();
	}

	/** Logs in through LoginActivity as the app does; returns once the next screen is asked for. */
	public static Intent login(String phone) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_telephone_et)).setText(phone);
		((EditText) login.findViewById(R.id.login_password_et)).setText("secret1");
		login.findViewById(R.id.login_tv).performClick();
		// getNextStartedActivity then consumes the recorded start, so a later next(login) on the
		// same activity returns null.
		settle(() -> next(login) != null);
		return shadowOf(login).getNextStartedActivity();
	}
}
