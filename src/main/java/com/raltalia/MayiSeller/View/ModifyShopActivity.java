/*
 * Edits the seller's shop. onCreate loads the shop info, fills in the name, description and both
 * images, and keeps the ShopBean for its shop id. Tapping the logo or the sign sets pickLogo and
 * offers a choice of album or camera. The album result arrives in onResume through pickerCaller
 * and ImageChooserStore, the camera thumbnail in onActivityResult, and both go to upload, which
 * saves a JPEG and sends it as the logo or the sign. The commit button sends only the name and
 * description, because images are uploaded as soon as they are picked.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;

import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.ShopBean;
import com.raltalia.MayiSeller.ImgChooser.ImageChooserStore;
import com.raltalia.MayiSeller.ImgChooser.TestPicActivity;
import com.raltalia.MayiSeller.SelfView.DialogBuilder;
import com.raltalia.MayiSeller.Util.BitmapUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.request.ImageLoader;
import com.raltalia.MayiSeller.request.LogoUploadCallback;
import com.raltalia.MayiSeller.request.LogoUploader;
import com.raltalia.MayiSeller.request.ShopInfoCallback;
import com.raltalia.MayiSeller.request.ShopInfoRequest;
import com.raltalia.MayiSeller.request.ShopModifier;
import com.raltalia.MayiSeller.request.ShopModifyCallback;
import com.raltalia.MayiSeller.request.UploadDataCallback;
import com.raltalia.MayiSeller.request.UploadStrokesRequest;

import java.io.File;
import java.io.IOException;

/**
 * 修改店铺: name and description (ShopModifier), logo (LogoUploader) and sign (UploadStrokesRequest).
 * Pictures come from the album (TestPicActivity) or the camera.
 */
public class ModifyShopActivity extends Activity {

	/**
	 * Request code for the camera intent, checked in onActivityResult.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;

	private RelativeLayout backRl;
	private TextView commitTv;
	private EditText nameEt, descriptionEt;
	private ImageView logoIv, strokesIv;
	/**
	 * Shop loaded in onCreate; upload does nothing until it arrives, because the sign upload needs
	 * its shop id.
	 */
	private ShopBean shop;
	/** the picture being picked: true for the logo, false for the sign (店招) */
	private boolean pickLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifyshop);
		setViews();
		setListeners();
		new ShopInfoRequest(this).fetchShopInfo(new ShopInfoCallback() {

			@Override
			public void isSuccess(boolean isSuccess, ShopBean bean) {
				if (isSuccess) {
					shop = bean;
					nameEt.setText(bean.getShopName());
					descriptionEt.setText(bean.getDescription());
					showImage(bean.getLogoUrl(), logoIv);
					showImage(bean.getShopStrokesUrl(), strokesIv);
				}
			}
		});
	}

	private void setViews() {
		backRl = (RelativeLayout) findViewById(R.id.modifyshop_back_rl);
		commitTv = (TextView) findViewById(R.id.modifyshop_commit_tv);
		nameEt = (EditText) findViewById(R.id.modifyshop_name_et);
		descriptionEt = (EditText) findViewById(R.id.modifyshop_description_et);
		logoIv = (ImageView) findViewById(R.id.modifyshop_logo_iv);
		strokesIv = (ImageView) findViewById(R.id.modifyshop_strokes_iv);
	}

	private void setListeners() {
		backRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commitTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Name and description are sent as typed, with no trimming or checks, and images
				// are not part of this request.
				new ShopModifier(ModifyShopActivity.this).modifyShop(nameEt.getText().toString(),
						descriptionEt.getText().toString(), new ShopModifyCallback() {

							@Override
							public void isSuccess(boolean isSuccess) {
								if (isSuccess) {
									finish();
								}
							}
						});
			}
		});
		logoIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// pickLogo must be set before the dialog opens, because upload reads it when the
				// picture comes back.
				pickLogo = true;
				showDialog();
			}
		});
		strokesIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pickLogo = false;
				showDialog();
			}
		});
	}

	/** Each loader handles one image at a time, so each picture gets its own. */
	final void showImage(String url, ImageView iv) {
		// Only URLs starting with http are loaded; for any other value the view is left as it is.
		if (url != null && url.startsWith("http")) {
			new ImageLoader(this).loadImage(url, iv, null);
		}
	}

	/**
	 * 选择照片: the album returns through ImageChooserStore on resume, the camera its thumbnail
	 * through onActivityResult.
	 */
	final void showDialog() {
		new DialogBuilder(this).setMessage("选择照片")
				.setPositiveButton("相册", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Marks this screen as the picker's caller and clears old selections, so
						// onResume reacts only to this pick.
						MyApplication.pickerCaller = "modifyshop";
						ImageChooserStore.selectedPaths.clear();
						startActivity(new Intent(ModifyShopActivity.this, TestPicActivity.class));
						dialog.dismiss();
					}
				}).setNegativeButton("拍照", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no output URI, the camera returns only a small thumbnail in the
						// "data" extra.
						startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST_CODE);
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled shots, and results without extras, are ignored.
		if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK && data != null
				&& data.getExtras() != null) {
			upload((Bitmap) data.getExtras().get("data"));
		}
	}

	/** Saves the picture as a JPEG in the cache and uploads it as the logo or the sign. */
	final void upload(final Bitmap bitmap) {
		if (bitmap == null || shop == null) {
			return;
		}
		// Each upload gets a new file name taken from the current time.
		File file = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
		try {
			BitmapUtil.saveBitmap(bitmap, file);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The logo goes through LogoUploader with the field name filedata; the sign goes through
		// UploadStrokesRequest with the shop id.
		if (pickLogo) {
			new LogoUploader().upload(this, file.getPath(), "filedata", new LogoUploadCallback() {

				@Override
				public void isSuccess(boolean isSuc) {
					if (isSuc) {
						// The view shows the local bitmap only after the server accepts it; on
						// failure the old image stays.
						logoIv.setImageBitmap(bitmap);
					}
				}
			});
		} else {
			new UploadStrokesRequest().upload(this, shop.getShopId(), file.getPath(), new UploadDataCallback() {

				@Override
				public void isSuccess(boolean isSuc, String url) {
					if (isSuc) {
						strokesIv.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// back from the album
		if ("modifyshop".equals(MyApplication.pickerCaller)) {
			// Cleared first so a later resume does not upload again; only the first selected path
			// is used.
			MyApplication.pickerCaller = "";
			if (!ImageChooserStore.selectedPaths.isEmpty()) {
				upload(BitmapUtil.decodeFile(ImageChooserStore.selectedPaths.get(0)));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpUtil.reset();
	}
}
