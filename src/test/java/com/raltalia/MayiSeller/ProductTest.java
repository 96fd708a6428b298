/*
 * Robolectric tests of adding a product (pictures, spec rows, attributes), of the detail-photo
 * camera path, of modifying a product and of the links on the My Products page, checked against
 * the product the test backend stores. The screens share state through statics: MyApplication's
 * window size, mainPictures and detailPictures, and ImageChooserStore.selectedPaths, so an album
 * pick is simulated by filling the store and pausing and resuming the screen. Pictures are real
 * JPEG files of one solid colour, which lets a stored copy be told apart by a pixel. row() lays a
 * ListView out so that its item views exist and can be typed into, and addProduct sets the phone
 * field that product() reads.
 */
package com.raltalia.MayiSeller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.CommodityPicBean;
import com.raltalia.MayiSeller.ImgChooser.ImageChooserStore;
import com.raltalia.MayiSeller.ImgChooser.TestPicActivity;
import com.raltalia.MayiSeller.View.AddCommodityActivity;
import com.raltalia.MayiSeller.View.ModifyCommodityActivity;
import com.raltalia.MayiSeller.View.MyshopActivity;
import com.raltalia.MayiSeller.View.NewWebViewActivity;
import com.raltalia.MayiSeller.View.SetDetialActivity;
import com.raltalia.MayiSeller.View.SetValueActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class ProductTest {

	/**
	 * Set by addProduct; product() reads it, so addProduct must run first.
	 */
	String phone;

	@Before
	public void screen() {
		// AppStart measures the screen; the picture lists scale to it.
		MyApplication.windowWidth = 320;
		MyApplication.windowHeight = 480;
	}

	/** Small JPEG files, as the album would hand them over. */
	static String picture(int color) throws Exception {
		// A 40 × 30 bitmap of one colour, written at JPEG quality 90 into the app's cache
		// directory; its width of 40 is checked later.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = File.createTempFile("pic", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getPath();
	}

	static void type(View row, int id, String text) {
		((EditText) row.findViewById(id)).setText(text);
	}

	/**
	 * A ListView creates item views only when it is laid out, so posted adapter work runs first,
	 * then the list is measured unconstrained and laid out 2000 pixels tall so every row exists;
	 * the child at i is position i because the list is not scrolled.
	 */
	static View row(Activity a, int list, int i) {
		ListView lv = (ListView) a.findViewById(list);
		shadowOf(Looper.getMainLooper()).idle();
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 2000);
		return lv.getChildAt(i);
	}

	/** The photo slot, 相册, then the picker's result: paths in the store and onResume. */
	static void pickFromAlbum(ActivityController<? extends Activity> c, View slot, String... paths) {
		slot.performClick();
		// The dialog's positive button is the album choice, which must start TestPicActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(TestPicActivity.class.getName(),
				shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		for (String p : paths) {
			ImageChooserStore.selectedPaths.add(p);
		}
		// Pausing and resuming makes the screen take up the paths now in the store, as it would on
		// returning from the picker.
		c.pause().resume();
	}

	JSONObject product() throws Exception {
		JSONArray products = Backend.admin("state?seller=" + phone).getJSONArray("products");
		// The last product listed is the one added most recently.
		return products.getJSONObject(products.length() - 1);
	}

	/** Adds a product with two pictures, two spec rows and one attribute through AddCommodityActivity. */
	JSONObject addProduct() throws Exception {
		phone = Backend.newSeller("");
		Backend.login(phone);
		ActivityController<AddCommodityActivity> c = Robolectric.buildActivity(AddCommodityActivity.class,
				new Intent().putExtra("type", "add")).setup();
		AddCommodityActivity add = c.get();
		((EditText) add.findViewById(R.id.addshop_title_et)).setText("Tee");
		// Both pictures are picked together into the first photo slot.
		pickFromAlbum(c, add.findViewById(R.id.addshop_defult_iv1), picture(Color.RED), picture(Color.BLUE));
		// Waits until both main pictures are held and each has finished uploading.
		Backend.settle(() -> MyApplication.mainPictures.size() == 2 && MyApplication.mainPictures.stream().allMatch(
				CommodityPicBean::isFinishUpload));

		ActivityController<SetDetialActivity> detail = Robolectric.buildActivity(SetDetialActivity.class).setup();
		pickFromAlbum(detail, detail.get().findViewById(R.id.useproducts_add_Tv), picture(Color.GREEN));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the chooser has closed
		detail.get().findViewById(R.id.useproducts_finish_Rl).performClick();
		// The detail screen is torn down before the add screen resumes, as when the user returns
		// to it.
		detail.pause().stop().destroy();
		c.pause().resume(); // uploads the detail picture
		Backend.settle(() -> MyApplication.detailPictures.size() == 1 && MyApplication.detailPictures.get(0).isFinishUpload());

		add.findViewById(R.id.addshop_add_rl).performClick();
		// Both spec rows are filled; each amount field is first probed for its length limit.
		for (int i = 0; i < 2; i++) {
			View row = row(add, R.id.addshop_lv, i);
			for (int id : new int[] { R.id.addshop_sale_et, R.id.addshop_count_et }) {
				// Nine characters become "1234567.": at most seven digits stay before the decimal
				// point.
				type(row, id, "12345678."); // a digit too many before the dot is cut
				assertEquals("1234567.", ((EditText) row.findViewById(id)).getText().toString());
			}
			type(row, R.id.addshop_color_et, i == 0 ? "red" : "blue");
			type(row, R.id.addshop_size_et, "M");
			type(row, R.id.addshop_sale_et, "12.5");
			// Counts 5 and 6; the second SKU's quantity of 6 is asserted later.
			type(row, R.id.addshop_count_et, "" + (5 + i));
		}

		add.findViewById(R.id.addshop_setvalue_rl).performClick();
		// Only clears the started intent; SetValueActivity is built on its own below.
		shadowOf(add).getNextStartedActivity();
		ActivityController<SetValueActivity> v = Robolectric.buildActivity(SetValueActivity.class).setup();
		v.get().findViewById(R.id.setvalue_add_rl).performClick();
		View attr = row(v.get(), R.id.setvalue_lv, 0);
		type(attr, R.id.setvalue_name_et, "Cotton");
		type(attr, R.id.setvalue_Description_et, "100%");
		v.get().findViewById(R.id.setvalue_commit_rl).performClick();
		v.pause().stop().destroy();

		add.findViewById(R.id.addshop_commit_tv).performClick();
		// Saving needs a server reply; the screen then opens a web page, which is checked to be a
		// NewWebViewActivity.
		Backend.settle(() -> Backend.next(add) != null);
		Intent share = shadowOf(add).getNextStartedActivity();
		assertEquals(NewWebViewActivity.class.getName(), share.getComponent().getClassName());
		return product();
	}

	@Test
	public void addedProductIsHeldByTheServer() throws Exception {
		JSONObject p = addProduct();
		assertEquals("Tee", p.getString("productName"));
		JSONArray pictures = p.getJSONArray("pictures");
		// Two main pictures and then the detail picture, which is marked with isDetail "1".
		assertEquals(3, pictures.length());
		assertEquals("1", pictures.getJSONObject(2).getString("isDetail"));
		// the two pictures picked together go up as themselves: red, then blue
		for (int i = 0; i < 2; i++) {
			// Reads the centre pixel (20, 15) of each stored picture: a red pixel has its red byte
			// (rgb >> 16 & 0xff) above its blue byte (rgb & 0xff), a blue one does not, so index 0
			// must be red and index 1 blue.
			int rgb = ImageIO.read(new URL(pictures.getJSONObject(i).getString("pictureUrl"))).getRGB(20, 15);
			assertEquals(i == 0, (rgb >> 16 & 0xff) > (rgb & 0xff));
		}
		JSONArray skus = p.getJSONArray("skus");
		assertEquals(2, skus.length());
		assertEquals("blue", skus.getJSONObject(1).getString("color"));
		assertEquals(6, skus.getJSONObject(1).getInt("qty"));
		assertEquals("Cotton", p.getJSONArray("attributes").getJSONObject(0).getString("attrName"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decode as they are: an empty file is no picture
	public void aDetailPhotoArrivesAfterTheScreenWasRecreatedAndAnEmptyOneIsSkipped() throws Exception {
		Robolectric.buildActivity(AddCommodityActivity.class, new Intent().putExtra("type", "add")).setup();
		// External storage reports mounted before the camera choice is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<SetDetialActivity> detail = Robolectric.buildActivity(SetDetialActivity.class).setup();
		for (boolean photo : new boolean[] { false, true }) { // the camera writes nothing, then a photo
			detail.get().findViewById(R.id.useproducts_add_Tv).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick(); // 拍照
			Intent camera = shadowOf(detail.get()).getNextStartedActivity();
			if (photo) {
				detail.recreate(); // while the camera is in front
				// The photo is written to the file named by the camera intent's EXTRA_OUTPUT only
				// after the screen was recreated, so the new instance has to find that file when
				// the result arrives.
				Files.copy(Paths.get(picture(Color.GREEN)), Paths.get(((Uri) camera.getParcelableExtra(
						MediaStore.EXTRA_OUTPUT)).getPath()), StandardCopyOption.REPLACE_EXISTING);
			}
			// Camera results carry no data Intent; the picture is only in the output file.
			shadowOf(detail.get()).receiveResult(camera, Activity.RESULT_OK, null);
		}
		// The first round's empty file adds no picture, so only the real photo counts.
		assertEquals(1, MyApplication.detailPictures.size());
		// Width 40 shows the photo itself was decoded.
		assertEquals(40, MyApplication.detailPictures.get(0).getBm().getWidth());
	}

	@Test
	public void modifiedPriceAndRemovedPictureAreSaved() throws Exception {
		String id = addProduct().getString("productId");
		// Threads alive before the modify screen opens, so only threads it starts are checked
		// below.
		Set<Thread> threads = Thread.getAllStackTraces().keySet();
		ActivityController<ModifyCommodityActivity> c = Robolectric.buildActivity(ModifyCommodityActivity.class,
				new Intent().putExtra("type", "modify").putExtra("id", id)).setup();
		ModifyCommodityActivity m = c.get();
		// shopbean is static and is filled when the product has loaded from the server.
		Backend.settle(() -> ModifyCommodityActivity.shopbean != null);
		assertEquals("Tee", ((EditText) m.findViewById(R.id.modifyshop_title_et)).getText().toString());

		// The first spec row's sale price becomes 9.9; the server stores it as that SKU's
		// referencePrice.
		type(row(m, R.id.modifyshop_lv, 0), R.id.addshop_sale_et, "9.9");
		// Deletes the first picture in the picture list, so three pictures become two.
		row(m, R.id.modifyshop_pic_lv, 0).findViewById(R.id.useproducts_item_delRl).performClick();
		m.findViewById(R.id.modifyshop_commit_tv).performClick();
		Backend.settle(() -> m.isFinishing());
		c.pause().stop().destroy(); // the screen's upload and image threads end with it
		// Waits until no new thread whose class name ends in .UploadWorker or .ImageLoaderThread
		// is still alive.
		Backend.settle(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !threads.contains(t)
				&& t.getClass().getName().matches(".*\\.(UploadWorker|ImageLoaderThread)")));

		JSONObject p = product();
		assertEquals(2, p.getJSONArray("pictures").length());
		assertEquals("9.9", p.getJSONArray("skus").getJSONObject(0).getString("referencePrice"));
		// The spec rows stay two: only a price changed.
		assertEquals(2, p.getJSONArray("skus").length());

		// a product the server doesn't hold: its toast, and leaving the screen ends nothing
		ActivityController<ModifyCommodityActivity> missing = Robolectric.buildActivity(ModifyCommodityActivity.class,
				new Intent().putExtra("type", "modify").putExtra("id", "9999")).setup();
		Backend.settle(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
		missing.pause().stop().destroy();
	}

	@Test
	public void myProductsModifyLinkOpensTheProduct() throws Exception {
		MyshopActivity shop = Robolectric.buildActivity(MyshopActivity.class).setup().get();
		WebView wv = (WebView) shop.findViewById(R.id.myshop_wv);
		// Calls onScrollChanged(l, t, oldl, oldt) on the WebView's parent with t 300 and oldt 0,
		// as a scroll down would.
		ReflectionHelpers.callInstanceMethod(wv.getParent(), "onScrollChanged", from(int.class, 0), // scrolled down
				from(int.class, 300), from(int.class, 0), from(int.class, 0));
		View plus = shop.findViewById(R.id.myshop_addshop_iv);
		// The add button is driven with a down and an up touch event at (5, 5), then posted work
		// is run.
		plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AddCommodityActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

		// A modify link carries its id through: the started ModifyCommodityActivity gets type
		// "modify" and the id P42.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv,
				"https://s.seller.example/mobile_action/modify?type=1&id=P42");
		Intent i = shadowOf(shop).getNextStartedActivity();
		assertEquals(ModifyCommodityActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("modify", i.getStringExtra("type"));
		assertEquals("P42", i.getStringExtra("id"));
	}
}
