/*
 * Opens the back camera while the screen is resumed, shows its preview on a SurfaceView and tries
 * to decode every preview frame until one yields a code. The camera and the surface can be ready
 * in either order: onResume opens the camera and surfaceCreated sets hasSurface, and whichever
 * comes second calls startPreview. onPreviewFrame rotates each frame's luminance and decodes it
 * with one reused MultiFormatReader. On the first hit it returns the text and finishes. onPause
 * releases the camera every time.
 */
package com.raltalia.MayiSeller.View;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.raltalia.MayiSeller.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: decodes the camera's preview frames (QR codes and barcodes) and returns the text as
 * extra "result".
 */
public class saoyisaoActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	private Camera.Size previewSize;
	private boolean hasSurface;
	/**
	 * One reader serves every frame. Its hints are set once in onCreate, and it is reset after
	 * each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saoyisao);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER makes each frame's decode slower in exchange for finding codes more often.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
		holder = ((SurfaceView) findViewById(R.id.saoyisao_preview_sv)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.saoyisao_back_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without permission nothing is opened. The request is asked again on each resume until it
		// is granted, or until onRequestPermissionsResult closes the screen.
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
			return;
		}
		// Camera.open returns null when the device has no back-facing camera, and the scanner then
		// just closes.
		camera = Camera.open();
		if (camera == null) {
			finish();
			return;
		}
		// Only the on-screen preview is turned. Frames still arrive unrotated, which is why
		// onPreviewFrame rotates them itself.
		camera.setDisplayOrientation(90);
		// Read once per open; onPreviewFrame uses it to index the frame bytes.
		previewSize = camera.getParameters().getPreviewSize();
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array means the request was interrupted. That case and a denial both
		// close the scanner.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is removed first so no frame reaches onPreviewFrame after release.
			// camera is set to null so surfaceCreated will not start a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		// Set before the check so that onResume can start the preview later if the camera is not
		// open yet.
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		hasSurface = false;
	}

	/**
	 * Preview frames come in NV21: their first width*height bytes are the luminance. They are turned
	 * as the preview is (90 degrees), so a barcode held level on the screen is read along its bars.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		int width = previewSize.width;
		int height = previewSize.height;
		// Example: a 640x480 preview gives 307200 luminance bytes. The chroma bytes after them are
		// not read.
		byte[] turned = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixel (x, y) moves to row x, column height-1-y of an image that is height pixels
				// wide, which is a clockwise quarter turn. With height 480, pixel (0,0) lands at
				// index 479.
				turned[x * height + height - 1 - y] = data[y * width + x];
			}
		}
		// Width and height are swapped because the turned image is height pixels wide and width
		// pixels tall. The crop covers the whole image.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(turned, height, width, 0, 0,
				height, width, false);
		try {
			Result hit = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// The callback is detached before finishing so that a later frame cannot decode again
			// and set a second result.
			cam.setPreviewCallback(null);
			Intent intent = new Intent();
			intent.putExtra("result", hit.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (NotFoundException e) {
			// no code in this frame: keep scanning
		} finally {
			// Runs after both a hit and a miss, so the next frame starts with no state left from
			// this one.
			reader.reset();
		}
	}
}
