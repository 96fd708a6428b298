/*
 * Shows and grows the list of detail pictures kept in MyApplication.detailPictures, drawn by
 * UseProductsAdapter. The add button opens a dialog with two paths. The album path starts
 * TestPicActivity and reads ImageChooserStore.selectedPaths back in onResume. The camera path
 * writes to the file named by IMAGE_FILE_NAME and is read back in onActivityResult. Each picture
 * is re-encoded as JPEG at quality 80, decoded again through BitmapUtil.decodeSampledBytes with
 * 800 by 800, written to a file by saveCompressPic, and added as a CommodityPicBean not yet
 * uploaded.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.analysis.MobclickAgent;

import com.raltalia.MayiSeller.Adapter.UseProductsAdapter;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.CommodityPicBean;
import com.raltalia.MayiSeller.ImgChooser.ImageChooserStore;
import com.raltalia.MayiSeller.ImgChooser.TestPicActivity;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.DialogBuilder;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.BitmapUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.Util.UrlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SetDetialActivity extends Activity {
	private RelativeLayout backRl;
	private ListView listView;
	private Bitmap currentBitmap;
	/**
	 * Collects each bitmap that getImageToView adds; pictures added in onResume are not put here.
	 */
	private ArrayList bitmaps = new ArrayList();
	private UseProductsAdapter adapter;
	private TextView addRl;
	private RelativeLayout finishRl;
	private String[] items = new String[]{"选择本地图片","拍照"};
	/* 头像Bitmap */
	private Bitmap headImage = null;
	/**
	 * Path under the external storage directory that the camera writes to. It is replaced by "/" +
	 * current millis + ".jpg" before each capture and read back in onActivityResult, so it is
	 * saved in onSaveInstanceState to outlive recreation.
	 */
	String IMAGE_FILE_NAME = "/addshopImage.jpg";
	public static String headImageUrl = null;
	/* 请求识别码 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;

	/**
	 * Decodes the picture at uri, then re-encodes it as JPEG at quality 80 and decodes it again
	 * through BitmapUtil.decodeSampledBytes with 800 by 800. It then writes the result back over
	 * the file and appends it to MyApplication.detailPictures so the adapter shows it.
	 */
	private void getImageToView(Uri uri) {
		ContentResolver cr = this.getContentResolver();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// False means the whole picture is decoded, not just its size.
			options.inJustDecodeBounds = false;
			headImage = BitmapFactory.decodeStream(cr.openInputStream(uri), null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// no picture there (e.g. the camera wrote nothing): nothing to add
		if (headImage == null) {
			return;
		}
		AppUtil.logInfo("头像缓存", uri.toString());
		Drawable drawable = new BitmapDrawable(headImage);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		headImage.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		headImage = BitmapUtil.decodeSampledBytes(stream.toByteArray(),
				800, 800);
		saveCompressPic(headImage, uri);

		bitmaps.add(headImage);
		CommodityPicBean pic = new CommodityPicBean();
		pic.setFinishUpload(false);
		// The path is taken from the same uri that saveCompressPic has just overwritten, so the
		// bean points at the compressed JPEG.
		pic.setPath(uri.getPath());
		pic.setBm(headImage);
		MyApplication.detailPictures.add(pic);
		adapter.setDateChange();
	}
	/**
	 * Writes the bitmap as JPEG at quality 80 to the file at uri.getPath(), deleting and
	 * recreating the file if it exists. It returns that file, or null when the bitmap is null,
	 * when compress reports failure or when an IOException is caught. Both callers ignore the
	 * return value.
	 */
	private File saveCompressPic(Bitmap bitmap, Uri uri) {
		if (bitmap != null) {
			File compressPicFile = new File(uri.getPath());
			if (!compressPicFile.exists()) {
				try {
					compressPicFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					compressPicFile.delete();
					compressPicFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				FileOutputStream fstream = new FileOutputStream(
						compressPicFile);
				// The stream is flushed and closed only after compress reports success.
				if (bitmap.compress(CompressFormat.JPEG, 80, fstream)) {
					fstream.flush();
					fstream.close();
					return compressPicFile;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * 设置监听器
	 */
	private void setListeners() {
		// Closing needs no save step, because the pictures live in the static
		// MyApplication.detailPictures and not in this activity.
		backRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		finishRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 初始化控件并设置适配器
	 */
	private void setViews() {
		// Logs how many pictures are already listed when the screen opens.
		AppUtil.logInfo("detailsUrls","" +MyApplication.detailPictures.size());
		backRl = (RelativeLayout) findViewById(R.id.useproducts_back_Rl);
		listView = (ListView) findViewById(R.id.useproducts_share_lv);
		// The adapter is given the shared list, so pictures added on an earlier visit appear
		// again.
		adapter = new UseProductsAdapter(this, listView, MyApplication.detailPictures);
		listView.setAdapter(adapter);
		addRl = (TextView) findViewById(R.id.useproducts_add_Tv);
		finishRl = (RelativeLayout) findViewById(R.id.useproducts_finish_Rl);
	}
	/**
	 * Album button: hands over to the picker without expecting a result. Camera button: starts a
	 * capture for a result under CAMERA_REQUEST_CODE.
	 */
	final void showDialog() {
		new DialogBuilder(this).setMessage("选择照片")
				.setPositiveButton("相册",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						// This marker makes onResume treat the picker's selection as meant for
						// this screen. Clearing selectedPaths first means only paths picked this
						// time are read back.
						MyApplication.pickerCaller = "setDet";
						ImageChooserStore.selectedPaths.clear();
						Intent intent = new Intent(
								SetDetialActivity.this,
								TestPicActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
				})
				.setNegativeButton("拍照",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						Intent intentFromCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// Each capture gets a new time-based name so a photo does not overwrite an
						// earlier one. Without mounted storage no EXTRA_OUTPUT is set, and
						// onActivityResult shows a toast instead of reading a file.
						if (UrlUtil
								.isExternalStorageMounted()) {
							IMAGE_FILE_NAME = "/"
									+ System.currentTimeMillis()
									+ ".jpg";
							intentFromCapture.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(
											Environment
											.getExternalStorageDirectory(),
											IMAGE_FILE_NAME)));
						}
						startActivityForResult(
								intentFromCapture,
								CAMERA_REQUEST_CODE);
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				getImageToView(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// Builds the same File from IMAGE_FILE_NAME. If the camera wrote nothing, the
				// parent folders and an empty file are created here, and getImageToView then
				// decodes nothing and adds nothing.
				if (UrlUtil.isExternalStorageMounted()) {
					File file = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					getImageToView(Uri.fromFile(file));
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
				break;
			case RESULT_REQUEST_CODE:
				// The crop result from startPhotoZoom is not used.
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useproducts_main);
		// recreated while the camera was in front: the photo's name comes back with it
		if (savedInstanceState != null) {
			IMAGE_FILE_NAME = savedInstanceState.getString("IMAGE_FILE_NAME");
		}
		// Clears paths left from another pick so onResume does not add them here.
		ImageChooserStore.selectedPaths.clear();
		setViews();
		setListeners();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("IMAGE_FILE_NAME", IMAGE_FILE_NAME);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpUtil.reset();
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
				// Gallery picks come back here and not through onActivityResult, because the album
				// button starts TestPicActivity with plain startActivity. A pickerCaller value of
				// "setDet" marks that the current selection belongs to this screen.
				if ("setDet".equals(MyApplication.pickerCaller)) {
					//for设置多图，并压缩图片大小
					if(MyApplication.detailPictures.size()+ImageChooserStore.selectedPaths.size() <= 10){
					// Runs only when pictures already listed plus new picks total at most 10. For
					// example, with 7 listed, 3 picks are added, while 4 picks give the toast and
					// nothing is added.
					for (int i = 0; i < ImageChooserStore.selectedPaths.size(); i++) {
						CommodityPicBean pic = new CommodityPicBean();
						pic.setFinishUpload(false);
						pic.setUploadFailed(false);
						// Each compressed copy is stored in the external cache directory under a
						// name made from the current time in milliseconds and its index, so two
						// pictures done in the same millisecond keep their own files.
						File compressPicFile = new File(getExternalCacheDir(),System.currentTimeMillis()+"_"+i);
						// Same shrinking as getImageToView: decode, re-encode as JPEG 80 into
						// memory, then decode within 800 by 800.
						currentBitmap = BitmapUtil.decodeFile(ImageChooserStore.selectedPaths.get(i));
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						currentBitmap.compress(CompressFormat.JPEG, 80, stream);
						currentBitmap = BitmapUtil.decodeSampledBytes(stream.toByteArray(),800, 800);
						// The compressed copy goes to the cache file, not back over the picked
						// original.
						saveCompressPic(currentBitmap, Uri.fromFile(compressPicFile));
						pic.setPath(compressPicFile.getPath());
						pic.setBm(currentBitmap);
						MyApplication.detailPictures.add(pic);
					}
					// Refreshes the list once after the loop. pickerCaller is then cleared so a
					// later onResume does not add the same selection again.
					adapter.setDateChange();
					MyApplication.pickerCaller = "";
					}else{
						AppUtil.showToast(this, "不能超过10张");
					}
				}
	}
	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a 1:1 picture of 320 by 320 as JPEG, returned inside the result
		// intent ("return-data"), under RESULT_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "ture");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
}
