/*
 * Edits the seller's profile. The nickname and avatar come from MyApplication.userInfo, while the
 * real name and identity card are read from the default prefs or, on the first visit, fetched once
 * and cached there for display only. Tapping the avatar offers album or camera, and either picture
 * is saved to a cache JPEG and uploaded at once by PortraitUploader, which returns the avatar URL.
 * The commit button sends that URL (null if unchanged) and the nickname through UserModifier; on
 * success it writes both to the prefs and userInfo, then finishes.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.raltalia.MayiSeller.ImgChooser.ImageChooserStore;
import com.raltalia.MayiSeller.ImgChooser.TestPicActivity;
import com.raltalia.MayiSeller.SelfView.DialogBuilder;
import com.raltalia.MayiSeller.Util.BitmapUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.request.AccountInfoCallback;
import com.raltalia.MayiSeller.request.AccountInfoRequest;
import com.raltalia.MayiSeller.request.ImageLoader;
import com.raltalia.MayiSeller.request.ModifyListener;
import com.raltalia.MayiSeller.request.PortraitUploadCallback;
import com.raltalia.MayiSeller.request.PortraitUploader;
import com.raltalia.MayiSeller.request.UserModifier;

import java.io.File;
import java.io.IOException;

/**
 * 个人信息: avatar and nickname (MyApplication.userInfo), real name and identity card (account info,
 * cached in the prefs realname and identityCard). Saves through PortraitUploader and UserModifier.
 */
public class ModifyUserInfoActivity extends Activity {

	/**
	 * Request code for the camera intent, checked in onActivityResult.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;

	private RelativeLayout backRl;
	private TextView commitTv, realnameTv, identityCardTv;
	private EditText nicknameEt;
	private ImageView headIv;
	/**
	 * Default shared prefs, which also hold headUrl and nickname after a successful save.
	 */
	private SharedPreferences pref;
	/** the uploaded avatar, null while unchanged */
	private String headUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifyuserinfo);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		setViews();
		setListeners();
		// MyApplication.userInfo is dereferenced here, so it must be set before this screen opens.
		nicknameEt.setText(MyApplication.userInfo.getNickName());
		String url = MyApplication.userInfo.getHeadIvUrl();
		if (url != null && url.startsWith("http")) {
			new ImageLoader(this).loadImage(url, headIv, null);
		}
		// The realname key decides: once it is cached, the account info is not requested again on
		// this screen.
		if (pref.contains("realname")) {
			realnameTv.setText(pref.getString("realname", ""));
			identityCardTv.setText(pref.getString("identityCard", ""));
		} else {
			new AccountInfoRequest(this).loadAccountInfo(new AccountInfoCallback() {

				@Override
				public void isSuccess(boolean ok, String realName, String identityCard) {
					if (ok) {
						// Both values are cached together, so the next visit takes the prefs
						// branch.
						pref.edit().putString("realname", realName).putString("identityCard", identityCard).commit();
						realnameTv.setText(realName);
						identityCardTv.setText(identityCard);
					}
				}
			});
		}
	}

	private void setViews() {
		backRl = (RelativeLayout) findViewById(R.id.modifyuser_back_rl);
		commitTv = (TextView) findViewById(R.id.modifyuser_commit_tv);
		nicknameEt = (EditText) findViewById(R.id.modifyuser_nickname_et);
		headIv = (ImageView) findViewById(R.id.modifyuser_head_iv);
		realnameTv = (TextView) findViewById(R.id.modifyuser_realname_tv);
		identityCardTv = (TextView) findViewById(R.id.modifyuser_identitycard_tv);
	}

	private void setListeners() {
		backRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		commitTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The nickname is sent as typed, with no trimming and no empty check.
				final String nickname = nicknameEt.getText().toString();
				new UserModifier(ModifyUserInfoActivity.this).modifyUser(headUrl, nickname, new ModifyListener() {

					@Override
					public void isSuccess(boolean result) {
						if (result) {
							// headUrl is stored only when a new avatar was uploaded on this visit;
							// the nickname is stored every time.
							if (headUrl != null) {
								pref.edit().putString("headUrl", headUrl).commit();
								MyApplication.userInfo.setHeadIvUrl(headUrl);
							}
							pref.edit().putString("nickname", nickname).commit();
							MyApplication.userInfo.setNickName(nickname);
							finish();
						}
					}
				});
			}
		});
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
						// Marks this screen as the caller and clears old selections, so onResume
						// handles only this pick.
						MyApplication.pickerCaller = "modifyuser";
						ImageChooserStore.selectedPaths.clear();
						startActivity(new Intent(ModifyUserInfoActivity.this, TestPicActivity.class));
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

	/** Saves the picture as a JPEG in the cache and uploads it; the avatar is kept on 保存. */
	final void upload(final Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		File file = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
		try {
			BitmapUtil.saveBitmap(bitmap, file);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Uploaded at once; the returned headPortraitUrl is kept in headUrl for the later commit,
		// and until then only the view changes.
		new PortraitUploader().upload(this, file.getPath(), "filedata", new PortraitUploadCallback() {

			@Override
			public void isSuccess(boolean isSuc, String url, String headPortraitUrl, String localUrl) {
				if (isSuc) {
					headUrl = headPortraitUrl;
					headIv.setImageBitmap(bitmap);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// back from the album
		if ("modifyuser".equals(MyApplication.pickerCaller)) {
			// Cleared first so another resume does not repeat the upload; only the first selected
			// picture is used.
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
