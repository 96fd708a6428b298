/*
 * Checks the shop-profile and user-info editors end to end against the test Backend. Each test
 * creates a seller, logs in, edits text and pictures, commits, and waits until the screen
 * finishes. It then compares the server's stored account and the local state, and reopens the
 * screen to see the same values come back. camera() fakes the chooser dialog and the camera
 * result, and width() identifies which picture an image view shows.
 */
package com.raltalia.MayiSeller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.View.ModifyShopActivity;
import com.raltalia.MayiSeller.View.ModifyUserInfoActivity;
import com.raltalia.MayiSeller.View.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopProfileTest {

	@Test
	public void shopNameLogoAndSignAreSavedAndShownAgain() throws Exception {
		String phone = Backend.newSeller("&shopName=Old");
		Backend.login(phone);
		ModifyShopActivity shop = openShop();
		EditText name = shop.findViewById(R.id.modifyshop_name_et);
		// Waits until the server's shop name has filled the field, so a late load cannot overwrite
		// the text typed next.
		Backend.settle(() -> "Old".equals(name.getText().toString()));
		name.setText("Tea House");
		((EditText) shop.findViewById(R.id.modifyshop_description_et)).setText("green tea");
		// The logo and sign get different widths, 37 and 91, so each image view's picture can be
		// told apart after reloading.
		camera(shop, R.id.modifyshop_logo_iv, 37);
		camera(shop, R.id.modifyshop_strokes_iv, 91);
		shop.findViewById(R.id.modifyshop_commit_tv).performClick();
		Backend.settle(shop::isFinishing);

		// The saved shop is read back from the server state through the admin endpoint, not from
		// the screen.
		JSONObject s = Backend.admin("state?seller=" + phone).getJSONObject("account").getJSONObject("shop");
		assertEquals("Tea House", s.getString("shopName"));
		assertEquals("green tea", s.getString("description"));
		ModifyShopActivity again = openShop();
		// A freshly opened editor must download both pictures again; it passes only when each view
		// shows the bitmap of its own width.
		Backend.settle(() -> width(again, R.id.modifyshop_logo_iv) == 37 && width(again, R.id.modifyshop_strokes_iv) == 91);
		assertEquals("Tea House", ((EditText) again.findViewById(R.id.modifyshop_name_et)).getText().toString());
	}

	@Test
	public void nicknameAndAvatarAreSavedAndShownAgain() throws Exception {
		String phone = Backend.newSeller("");
		Backend.login(phone);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_userinfo_rl).performClick();
		ModifyUserInfoActivity user = Robolectric.buildActivity(ModifyUserInfoActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		EditText nickname = user.findViewById(R.id.modifyuser_nickname_et);
		// The nickname field is already filled before any server reply is awaited.
		assertEquals("Ann", nickname.getText().toString());
		// Waiting for "realname" in the preferences ensures the user info load has finished before
		// the picture and nickname are changed.
		Backend.settle(() -> PreferenceManager.getDefaultSharedPreferences(user).contains("realname"));

		camera(user, R.id.modifyuser_head_iv, 53);
		nickname.setText("Bea");
		user.findViewById(R.id.modifyuser_commit_tv).performClick();
		Backend.settle(user::isFinishing);

		JSONObject a = Backend.admin("state?seller=" + phone).getJSONObject("account");
		assertEquals("Bea", a.getString("nickname"));
		// The avatar URL the server stored must also be cached locally under "headUrl".
		assertEquals(a.getString("headPortraitUrl"), PreferenceManager.getDefaultSharedPreferences(user).getString("headUrl", null));
		assertEquals("Bea", MyApplication.userInfo.getNickName());
		ModifyUserInfoActivity again = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
		assertEquals("Bea", ((EditText) again.findViewById(R.id.modifyuser_nickname_et)).getText().toString());
		Backend.settle(() -> width(again, R.id.modifyuser_head_iv) == 53);
	}

	private static ModifyShopActivity openShop() {
		// The "from" extra is set to "main" for every shop editor opened here.
		Intent i = new Intent(Intent.ACTION_MAIN).putExtra("from", "main");
		return Robolectric.buildActivity(ModifyShopActivity.class, i).setup().get();
	}

	/** Picks a picture of the given width with the camera for the image view and waits for its upload. */
	private static void camera(Activity a, int imageId, int w) throws Exception {
		a.findViewById(imageId).performClick();
		// The negative button of the picture chooser dialog is the one that starts the camera.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		// Only the width matters as a marker; the height of 24 is shared by every picture.
		Bitmap photo = Bitmap.createBitmap(w, 24, Bitmap.Config.ARGB_8888);
		// The camera's reply is delivered as a RESULT_OK intent carrying the bitmap under "data",
		// answering the activity the click started.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", photo));
		// Returns only once the picture has been uploaded and shown, so callers can chain several
		// pictures.
		Backend.settle(() -> width(a, imageId) == w);
	}

	private static int width(Activity a, int imageId) {
		ImageView iv = a.findViewById(imageId);
		// Returns -1 when the view holds no bitmap drawable, so it never equals a real width.
		return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() : -1;
	}
}
