/*
 * Drives the scanner screen with synthetic camera frames and checks what it returns. open() grants
 * camera permission, builds the activity and reads its camera's preview size. show() paints a
 * ZXing BitMatrix into a raw preview frame and hands it to the preview callback. assertResult()
 * then checks that the activity finished with that text.
 */
package com.raltalia.MayiSeller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.raltalia.MayiSeller.View.saoyisaoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class ScannerTest {

	private saoyisaoActivity scanner;
	private Camera camera;
	private Camera.Size size;

	/**
	 * Permission is granted before the activity is built, and the frame size is read from the
	 * opened camera, so show() must run after open().
	 */
	private void open() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		scanner = Robolectric.buildActivity(saoyisaoActivity.class).setup().get();
		camera = ReflectionHelpers.getField(scanner, "camera");
		size = camera.getParameters().getPreviewSize();
	}

	/** Hands the camera's preview callback an NV21 frame of code as seen on the upright screen (null: blank). */
	private void show(BitMatrix code) {
		// An NV21 frame is a full-size luma plane followed by a half-size chroma block, so it
		// holds width*height*3/2 bytes; a 4x2 preview needs 8 + 4 = 12 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is the neutral chroma value, which keeps the frame grey-scale; the luma bytes are
		// overwritten just below.
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// The matrix is read rotated a quarter turn: frame pixel (x, y) takes matrix
				// column height-1-y and row x. Frame pixel (0, 0) therefore shows matrix cell
				// (height-1, 0), which matches a code held upright on the screen in front of a
				// landscape sensor.
				frame[y * size.width + x] = (byte) (code != null && code.get(size.height - 1 - y, x) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private void assertResult(String text) {
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		assertEquals(text, shadowOf(scanner).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void aQrFrameReturnsItsTextAndAFrameWithoutACodeIsIgnored() throws Exception {
		open();
		show(null);
		assertFalse(scanner.isFinishing());
		// Width and height are swapped when encoding so the matrix is size.height wide and
		// size.width tall, the shape show() reads after rotating.
		show(new QRCodeWriter().encode("http://s.shop.example/goods/12.htm", BarcodeFormat.QR_CODE, size.height,
				size.width));
		assertResult("http://s.shop.example/goods/12.htm");
	}

	@Test
	public void aBarcodeHeldLevelOnTheScreenReturnsItsDigits() throws Exception {
		open();
		// The same swapped size puts the bars level on the upright screen, which means they run
		// across the raw frame's rows.
		show(new EAN13Writer().encode("6901234567892", BarcodeFormat.EAN_13, size.height, size.width));
		assertResult("6901234567892");
	}
}
