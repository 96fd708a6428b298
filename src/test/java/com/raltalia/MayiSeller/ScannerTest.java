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
import com.google.zxing.qrcode.QRCodeWriter;
import com.raltalia.MayiSeller.View.saoyisaoActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class ScannerTest {

	@Test
	public void aQrFrameReturnsItsTextAndAnEmptyFrameIsIgnored() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		saoyisaoActivity scanner = Robolectric.buildActivity(saoyisaoActivity.class).setup().get();
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];

		Arrays.fill(frame, (byte) 200);
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse(scanner.isFinishing());

		BitMatrix qr = new QRCodeWriter().encode("http://s.shop.example/goods/12.htm", BarcodeFormat.QR_CODE,
				size.width, size.height);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		assertEquals("http://s.shop.example/goods/12.htm", shadowOf(scanner).getResultIntent().getStringExtra("result"));
	}
}
