/*
 * Lets a new seller set up the shop. Tapping the logo opens the system picture picker, and the
 * picked picture is copied into the app cache, uploaded with LogoUploader and then shown. The
 * commit button needs a trimmed name that is not blank, and sends the name and description through
 * ShopModifier. On success it opens NewHome and finishes, so going back does not return here.
 * onDestroy resets HttpUtil, and onPause and onResume report the screen to MobclickAgent.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;

import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.request.LogoUploadCallback;
import com.raltalia.MayiSeller.request.LogoUploader;
import com.raltalia.MayiSeller.request.ShopModifier;
import com.raltalia.MayiSeller.request.ShopModifyCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 设置店铺: after sign-up, the shop's logo, name and description; then the home screen.
 */
public class AddShopActivity extends Activity {

	/**
	 * Request code that onActivityResult checks to tell a picker result apart from other results;
	 * this screen starts only this one request.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private ImageView logoIv;
	private EditText nameEt, descEt;
	private TextView commitTv;

	private void setViews() {
		logoIv = (ImageView) findViewById(R.id.addshopset_logo_iv);
		nameEt = (EditText) findViewById(R.id.addshopset_name_et);
		descEt = (EditText) findViewById(R.id.addshopset_desc_et);
		commitTv = (TextView) findViewById(R.id.addshopset_commit_tv);
	}

	private void setListeners() {
		logoIv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, IMAGE_REQUEST_CODE);
			}
		});
		commitTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only the name is trimmed and checked; the description is sent exactly as typed,
				// even when it is empty.
				String name = nameEt.getText().toString().trim();
				if (name.length() == 0) {
					AppUtil.showToast(AddShopActivity.this, "请输入店铺名称");
					return;
				}
				new ShopModifier(AddShopActivity.this).modifyShop(name, descEt.getText().toString(),
						new ShopModifyCallback() {
							public void isSuccess(boolean isSuccess) {
								// On failure nothing happens here, and the form stays open for
								// another try.
								if (isSuccess) {
									startActivity(new Intent(AddShopActivity.this, NewHome.class));
									finish();
								}
							}
						});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and results without a content URI are ignored, and
		// the current logo stays.
		if (requestCode != IMAGE_REQUEST_CODE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		// the picked picture is copied to a file, which the upload sends
		final File file = new File(getCacheDir(), "shoplogo.jpg");
		// The same cache file name is used every time, so a new pick overwrites the previous copy
		// before it is uploaded.
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			// Copies in 8192-byte chunks until read returns no more bytes; any exception returns
			// before the upload starts, so a copy that failed part way is never sent.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		new LogoUploader().upload(this, file.getPath(), "logo", new LogoUploadCallback() {
			public void isSuccess(boolean isSuc) {
				if (isSuc) {
					// The view changes only after the server accepts the upload, and it decodes
					// the same cache file that was sent.
					logoIv.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addshop_setup);
		setViews();
		setListeners();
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
	}
}
