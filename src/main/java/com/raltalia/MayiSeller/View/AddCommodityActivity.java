/*
 * Runs the screen where a seller fills in a product listing: a title, a list of spec rows,
 * attribute pairs, and up to ten main pictures. Pictures come from the album picker, collected in
 * onResume, or from the camera and then a crop step, handled in onActivityResult. Each picture
 * adds a thumbnail to bitmaps and a CommodityPicBean to the shared MyApplication.mainPictures at
 * the same index, and is then queued on UploadQueue. The upload callback finds the bean by its
 * path, records the result, and calls setbitmap to redraw the ten slots. Commit waits until every
 * main and detail picture has finished uploading, checks the fields, serializes everything with
 * Gson and sends it through AddGoodsRequest.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.analysis.MobclickAgent;

import com.google.gson.Gson;
import com.raltalia.MayiSeller.Adapter.AddshopAdapter;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.AddShopBean;
import com.raltalia.MayiSeller.Bean.CommodityBean;
import com.raltalia.MayiSeller.Bean.CommodityPicBean;
import com.raltalia.MayiSeller.Bean.CommodityUploadPicBean;
import com.raltalia.MayiSeller.Bean.ValueBean;
import com.raltalia.MayiSeller.ImgChooser.ImageChooserStore;
import com.raltalia.MayiSeller.ImgChooser.TestPicActivity;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.CustomDialog;
import com.raltalia.MayiSeller.SelfView.DialogBuilder;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.BitmapUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.Util.UploadListener;
import com.raltalia.MayiSeller.Util.UploadQueue;
import com.raltalia.MayiSeller.Util.UrlUtil;
import com.raltalia.MayiSeller.request.AddGoodsRequest;
import com.raltalia.MayiSeller.request.ResultWithKeyListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class AddCommodityActivity extends Activity {

	/**
	 * Request codes that onActivityResult switches on. A camera result leads to a crop request,
	 * whose result comes back under RESULT_REQUEST_CODE.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private RelativeLayout advanceSettingRl, backRl, addRl, setshop, setvalue;
	private TextView headTv, commitTv;
	/**
	 * The ten picture slots in display order. Slot n shows picture n-1 of mainPictures, and the
	 * first empty slot serves as the add button.
	 */
	private ImageView photoIv1,photoIv2,photoIv3,photoIv4,photoIv5,photoIv6,				photoIv7,photoIv8,photoIv9,photoIv10;
	/**
	 * Delete icons. Each is visible only over a slot that holds a picture.
	 */
	private ImageView photoDelIv1,photoDelIv2,photoDelIv3,photoDelIv4,photoDelIv5,			photoDelIv6,photoDelIv7,photoDelIv8,photoDelIv9,photoDelIv10;
	/**
	 * Upload spinners. setbitmap shows and animates one while its picture's upload has not
	 * finished.
	 */
	private ImageView dialogIv1,dialogIv2,dialogIv3,dialogIv4,dialogIv5,
				dialogIv6,dialogIv7,dialogIv8,dialogIv9,dialogIv10;
	/**
	 * Retry labels. setbitmap shows one when its picture's upload failed, and tapping that slot
	 * queues the upload again.
	 */
	private TextView reUploadIv1,reUploadIv2,reUploadIv3,reUploadIv4,reUploadIv5,
				reUploadIv6,reUploadIv7,reUploadIv8,reUploadIv9,reUploadIv10;
	/**
	 * Rows that setbitmap reveals as needed: photoll3 once slot 5 is in use and photoll4 once slot
	 * 9 is in use.
	 */
	private LinearLayout photoll3,photoll4;
	/**
	 * Must be non-empty at commit. Its text becomes the product name in the JSON.
	 */
	EditText titleEt;
	/**
	 * Read from the launching intent's "type" extra. "add" and "marge" choose the heading in
	 * setViews, and any other value leaves the heading as the layout sets it.
	 */
	private String type;
	public static boolean is24day = false,isSevenDay = false;
	private ListView listview;
	/**
	 * list holds the AddShopBean spec rows, and every row needs a quantity and a reference price
	 * at commit. valuelist holds ValueBean attribute pairs. Both are static and are replaced with
	 * empty lists when this screen is created.
	 */
	public static ArrayList list,valuelist;
	AddshopAdapter adapter;
	/**
	 * Holds whichever dialog was built last, from either showDialog or showDeleteDialog.
	 */
	private CustomDialog dialog;
	/**
	 * bitmaps runs parallel to MyApplication.mainPictures: index i holds the thumbnail for picture i.
	 * Every add and remove changes both lists at the same index. setbitmap reads bitmaps.get(i)
	 * for each mainPictures entry, so the two lists must stay the same length.
	 */
	ArrayList bitmaps = new ArrayList();
	/**
	 * A single animation instance shared by every spinner. It is loaded in onCreate, before the
	 * first setbitmap call.
	 */
	private Animation dialogAnim;
	/**
	 * The ten slot views in order, so a view's index here equals its picture index in mainPictures
	 * and bitmaps.
	 */
	private ArrayList photoViewList = new ArrayList();
	private String[] items = new String[] { "选择本地图片", "拍照" };
	private String[] items2 = new String[]{"删除"};
	/**
	 * Scratch field for the most recently decoded picture. Both getImageToView overloads overwrite
	 * it.
	 */
	private Bitmap headImage = null;
	public static String headImageUrl = null;
	/**
	 * File name, with a leading slash, for the camera capture and crop output. showDialog replaces
	 * it for each capture, and it is saved and restored across recreation so the result can still
	 * be found.
	 */
	String IMAGE_FILE_NAME = "/" + "addshopImage" + ".jpg";
	/**
	 * Created in onCreate and quit in onDestroy. Every upload is keyed by the file path passed to
	 * upload().
	 */
	UploadQueue uploader;

	/**
	 * Binds every view, sets up the spec list with one empty row, and attaches click handling to
	 * the ten slots. It runs after type is read, because it sets the heading from it.
	 */
	private void setViews() {
		advanceSettingRl = (RelativeLayout) findViewById(R.id.addshop_advanceSetting_rl);
		backRl = (RelativeLayout) findViewById(R.id.addshop_back_rl);
		headTv = (TextView) findViewById(R.id.addshop_head_tv);
		commitTv = (TextView) findViewById(R.id.addshop_commit_tv);
		titleEt = (EditText) findViewById(R.id.addshop_title_et);
		photoIv1 = (ImageView) findViewById(R.id.addshop_defult_iv1);
		photoIv2 = (ImageView) findViewById(R.id.addshop_defult_iv2);
		photoIv3 = (ImageView) findViewById(R.id.addshop_defult_iv3);
		photoIv4 = (ImageView) findViewById(R.id.addshop_defult_iv4);
		photoIv5 = (ImageView) findViewById(R.id.addshop_defult_iv5);
		photoIv6 = (ImageView) findViewById(R.id.addshop_defult_iv6);
		photoIv7 = (ImageView) findViewById(R.id.addshop_defult_iv7);
		photoIv8 = (ImageView) findViewById(R.id.addshop_defult_iv8);
		photoIv9 = (ImageView) findViewById(R.id.addshop_defult_iv9);
		photoIv10 = (ImageView) findViewById(R.id.addshop_defult_iv10);
		photoDelIv1 = (ImageView) findViewById(R.id.addshop_delete_iv1);
		photoDelIv2 = (ImageView) findViewById(R.id.addshop_delete_iv2);
		photoDelIv3 = (ImageView) findViewById(R.id.addshop_delete_iv3);
		photoDelIv4 = (ImageView) findViewById(R.id.addshop_delete_iv4);
		photoDelIv5 = (ImageView) findViewById(R.id.addshop_delete_iv5);
		photoDelIv6 = (ImageView) findViewById(R.id.addshop_delete_iv6);
		photoDelIv7 = (ImageView) findViewById(R.id.addshop_delete_iv7);
		photoDelIv8 = (ImageView) findViewById(R.id.addshop_delete_iv8);
		photoDelIv9= (ImageView) findViewById(R.id.addshop_delete_iv9);
		photoDelIv10 = (ImageView) findViewById(R.id.addshop_delete_iv10);
		dialogIv1 = (ImageView) findViewById(R.id.load_iv1);
		dialogIv2 = (ImageView) findViewById(R.id.load_iv2);
		dialogIv3 = (ImageView) findViewById(R.id.load_iv3);
		dialogIv4 = (ImageView) findViewById(R.id.load_iv4);
		dialogIv5 = (ImageView) findViewById(R.id.load_iv5);
		dialogIv6 = (ImageView) findViewById(R.id.load_iv6);
		dialogIv7 = (ImageView) findViewById(R.id.load_iv7);
		dialogIv8 = (ImageView) findViewById(R.id.load_iv8);
		dialogIv9 = (ImageView) findViewById(R.id.load_iv9);
		dialogIv10 = (ImageView) findViewById(R.id.load_iv10);
		reUploadIv1 = (TextView) findViewById(R.id.addshop_reupload_iv1);
		reUploadIv2 = (TextView) findViewById(R.id.addshop_reupload_iv2);
		reUploadIv3 = (TextView) findViewById(R.id.addshop_reupload_iv3);
		reUploadIv4 = (TextView) findViewById(R.id.addshop_reupload_iv4);
		reUploadIv5 = (TextView) findViewById(R.id.addshop_reupload_iv5);
		reUploadIv6 = (TextView) findViewById(R.id.addshop_reupload_iv6);
		reUploadIv7 = (TextView) findViewById(R.id.addshop_reupload_iv7);
		reUploadIv8 = (TextView) findViewById(R.id.addshop_reupload_iv8);
		reUploadIv9 = (TextView) findViewById(R.id.addshop_reupload_iv9);
		reUploadIv10 = (TextView) findViewById(R.id.addshop_reupload_iv10);
		photoll3 = (LinearLayout) findViewById(R.id.ll3);
		photoll4 = (LinearLayout) findViewById(R.id.ll4);
		addRl = (RelativeLayout) findViewById(R.id.addshop_add_rl);
		listview = (ListView) findViewById(R.id.addshop_lv);
		setshop = (RelativeLayout) findViewById(R.id.addshop_setshop_rl);
		setvalue = (RelativeLayout) findViewById(R.id.addshop_setvalue_rl);
		// The adapter is built on this list, so list and the adapter's data start out as the same
		// object.
		list = new ArrayList();
		adapter = new AddshopAdapter(list, this, listview);
		listview.setAdapter(adapter);
		adapter.getAllBody();
		// The screen starts with one blank spec row, so commit always has at least one row to
		// check for quantity and price.
		list.add(new AddShopBean());
		adapter.setDateChange(list);
		// Runs after the data change so that the list's fixed height is measured for the new row
		// count.
		setlistView();
		photoViewList.add(photoIv1);
		photoViewList.add(photoIv2);
		photoViewList.add(photoIv3);
		photoViewList.add(photoIv4);
		photoViewList.add(photoIv5);
		photoViewList.add(photoIv6);
		photoViewList.add(photoIv7);
		photoViewList.add(photoIv8);
		photoViewList.add(photoIv9);
		photoViewList.add(photoIv10);
		// The index given to each listener is the slot's position, which matches its index in
		// mainPictures and bitmaps.
		for(int i = 0;i<photoViewList.size();i++){
			setIvlistener((ImageView)photoViewList.get(i),i);
		}
		if ("add".equals(type)) {
			headTv.setText("添加商品");
		} else if ("marge".equals(type)) {
			headTv.setText("修改商品");
		}
	}

	/**
	 * Redraws all ten picture slots from mainPictures. It first hides every slot except slot 1 and
	 * resets it to the add image. Then each picture i shows its image and delete icon, and slot
	 * i+1 becomes the next add button. With 3 pictures, slots 1 to 3 show images and slot 4 shows
	 * the add image, while slots 5 to 10 and rows ll3 and ll4 stay hidden.
	 */
	final void setbitmap(){
		// Slot 1 is reset but never hidden. With an empty mainPictures, it is the only visible
		// slot and shows the add image.
		photoIv1.setImageResource(R.drawable.add_img_2x);
		photoDelIv1.setVisibility(View.GONE);
		dialogIv1.setVisibility(View.GONE);
		dialogIv1.clearAnimation();
		reUploadIv1.setVisibility(View.GONE);
		photoIv2.setImageResource(R.drawable.add_img_2x);
		photoDelIv2.setVisibility(View.GONE);
		photoIv2.setVisibility(View.GONE);
		dialogIv2.setVisibility(View.GONE);
		dialogIv2.clearAnimation();
		reUploadIv2.setVisibility(View.GONE);
		photoIv3.setImageResource(R.drawable.add_img_2x);
		photoDelIv3.setVisibility(View.GONE);
		photoIv3.setVisibility(View.GONE);
		dialogIv3.setVisibility(View.GONE);
		dialogIv3.clearAnimation();
		reUploadIv3.setVisibility(View.GONE);
		photoIv4.setImageResource(R.drawable.add_img_2x);
		photoDelIv4.setVisibility(View.GONE);
		photoIv4.setVisibility(View.GONE);
		dialogIv4.setVisibility(View.GONE);
		dialogIv4.clearAnimation();
		reUploadIv4.setVisibility(View.GONE);
		photoIv5.setImageResource(R.drawable.add_img_2x);
		photoDelIv5.setVisibility(View.GONE);
		photoIv5.setVisibility(View.GONE);
		dialogIv5.setVisibility(View.GONE);
		dialogIv5.clearAnimation();
		reUploadIv5.setVisibility(View.GONE);
		photoIv6.setImageResource(R.drawable.add_img_2x);
		photoDelIv6.setVisibility(View.GONE);
		photoIv6.setVisibility(View.GONE);
		dialogIv6.setVisibility(View.GONE);
		dialogIv6.clearAnimation();
		reUploadIv6.setVisibility(View.GONE);
		photoIv7.setImageResource(R.drawable.add_img_2x);
		photoDelIv7.setVisibility(View.GONE);
		photoIv7.setVisibility(View.GONE);
		dialogIv7.setVisibility(View.GONE);
		dialogIv7.clearAnimation();
		reUploadIv7.setVisibility(View.GONE);
		photoIv8.setImageResource(R.drawable.add_img_2x);
		photoDelIv8.setVisibility(View.GONE);
		photoIv8.setVisibility(View.GONE);
		dialogIv8.setVisibility(View.GONE);
		dialogIv8.clearAnimation();
		reUploadIv8.setVisibility(View.GONE);
		photoIv9.setImageResource(R.drawable.add_img_2x);
		photoDelIv9.setVisibility(View.GONE);
		photoIv9.setVisibility(View.GONE);
		dialogIv9.setVisibility(View.GONE);
		dialogIv9.clearAnimation();
		reUploadIv9.setVisibility(View.GONE);
		photoIv10.setImageResource(R.drawable.add_img_2x);
		photoDelIv10.setVisibility(View.GONE);
		photoIv10.setVisibility(View.GONE);
		dialogIv10.setVisibility(View.GONE);
		dialogIv10.clearAnimation();
		reUploadIv10.setVisibility(View.GONE);
		photoll3.setVisibility(View.GONE);
		photoll4.setVisibility(View.GONE);
		// Case i puts picture i into slot i+1, shows its delete icon and makes slot i+2 visible as
		// the next add button. Case 9 has no next slot, so ten pictures leave no add button.
		for(int i = 0;i<MyApplication.mainPictures.size();i++){
			if(i == 0){
				photoIv1.setVisibility(View.VISIBLE);
				photoIv1.setImageBitmap((Bitmap)bitmaps.get(i));
				photoDelIv1.setVisibility(View.VISIBLE);
				photoIv2.setVisibility(View.VISIBLE);
				// A failed upload leaves finishUpload false, so a failed picture shows both the
				// spinner and the retry label.
				if(!MyApplication.mainPictures.get(i).isFinishUpload()){
					dialogIv1.setVisibility(View.VISIBLE);
					dialogIv1.startAnimation(dialogAnim);
				}else{
					dialogIv1.clearAnimation();
					dialogIv1.setVisibility(View.GONE);
				}
				if(!MyApplication.mainPictures.get(i).isUploadFailed()){
					reUploadIv1.setVisibility(View.GONE);
				}else{
					reUploadIv1.setVisibility(View.VISIBLE);
				}
			}
			if(i == 1){
				photoIv2.setVisibility(View.VISIBLE);
				photoIv2.setImageBitmap((Bitmap)bitmaps.get(i));
				photoDelIv2.setVisibility(View.VISIBLE);
				photoIv3.setVisibility(View.VISIBLE);
				if(!MyApplication.mainPictures.get(i).isFinishUpload()){
					dialogIv2.setVisibility(View.VISIBLE);
					dialogIv2.startAnimation(dialogAnim);
				}else{
					dialogIv2.clearAnimation();
					dialogIv2.setVisibility(View.GONE);
				}
				if(!MyApplication.mainPictures.get(i).isUploadFailed()){
					reUploadIv2.setVisibility(View.GONE);
				}else{
					reUploadIv2.setVisibility(View.VISIBLE);
				}
			}
			if(i == 2){
				photoIv3.setVisibility(View.VISIBLE);
				photoIv3.setImageBitmap((Bitmap)bitmaps.get(i));
				photoDelIv3.setVisibility(View.VISIBLE);
				photoIv4.setVisibility(View.VISIBLE);
				if(!MyApplication.mainPictures.get(i).isFinishUpload()){
					dialogIv3.setVisibility(View.VISIBLE);
					dialogIv3.startAnimation(dialogAnim);
				}else{
					dialogIv3.clearAnimation();
					dialogIv3.setVisibility(View.GONE);
				}
				if(!MyApplication.mainPictures.get(i).isUploadFailed()){
					reUploadIv3.setVisibility(View.GONE);
				}else{
					reUploadIv3.setVisibility(View.VISIBLE);
				}
			}
			if(i == 3){
				photoIv4.setVisibility(View.VISIBLE);
				photoIv4.setImageBitmap((Bitmap)bitmaps.get(i));
				photoDelIv4.setVisibility(View.VISIBLE);
				// The fourth picture makes slot 5 the add button, and slot 5 sits in photoll3, so
				// that row has to appear as well.
				photoll3.setVisibility(View.VISIBLE);
				photoIv5.setVisibility(View.VISIBLE);
				if(!MyApplication.mainPictures.get(i).isFinishUpload()){
					dialogIv4.setVisibility(View.VISIBLE);
					dialogIv4.startAnimation(dialogAnim);
				}else{
					dialogIv4.clearAnimation();
					dialogIv4.setVisibility(View.GONE);
				}
				if(!MyApplication.mainPictures.get(i).isUploadFailed()){
					reUploadIv4.setVisibility(View.GONE);
				}else{
					reUploadIv4.setVisibility(View.VISIBLE);
				}
			}
			if(i == 4){
				photoll3.setVisibility(View.VISIBLE);
				photoIv5.setVisibility(View.VISIBLE);
				photoIv5.setImageBitmap((Bitmap)bitmaps.get(i));
				photoDelIv5.setVisibility(View.VISIBLE);
				photoIv6.setVisibility(View.VISIBLE);
				if(!MyApplication.mainPictures.get(i).isFinishUpload()){
					dialogIv5.setVisibility(View.VISIBLE);
					dialogIv5.startAnimation(dialogAnim);
				}else{
					dialogIv5.clearAnimation();
					dialogIv5.setVisibility(View.GONE);
				}
				if(!MyApplication.mainPictures.get(i).isUploadFailed()){
					reUploadIv5.setVisibility(View.GONE);
				}else{
					reUploadIv5.setVisibility(View.VISIBLE);
				}
			}
			if(i == 5){
				photoIv6.setVisibility(View.VISIBLE);
				photoIv6.setImageBitmap((Bitmap)bitmaps.get(i));
				photoDelIv6.setVisibility(View.VISIBLE);
				photoIv7.setVisibility(View.VISIBLE);
				if(!MyApplication.mainPictures.get(i).isFinishUpload()){
					dialogIv6.setVisibility(View.VISIBLE);
					dialogIv6.startAnimation(dialogAnim);
				}else{
					dialogIv6.clearAnimation();
					dialogIv6.setVisibility(View.GONE);
				}
				if(!MyApplication.mainPictures.get(i).isUploadFailed()){
					reUploadIv6.setVisibility(View.GONE);
				}else{
					reUploadIv6.setVisibility(View.VISIBLE);
				}
			}
			if(i == 6){
				photoIv7.setVisibility(View.VISIBLE);
				photoIv7.setImageBitmap((Bitmap)bitmaps.get(i));
				photoDelIv7.setVisibility(View.VISIBLE);
				photoIv8.setVisibility(View.VISIBLE);
				if(!MyApplication.mainPictures.get(i).isFinishUpload()){
					dialogIv7.setVisibility(View.VISIBLE);
					dialogIv7.startAnimation(dialogAnim);
				}else{
					dialogIv7.clearAnimation();
					dialogIv7.setVisibility(View.GONE);
				}
				if(!MyApplication.mainPictures.get(i).isUploadFailed()){
					reUploadIv7.setVisibility(View.GONE);
				}else{
					reUploadIv7.setVisibility(View.VISIBLE);
				}
			}
			if(i == 7){
				photoIv8.setVisibility(View.VISIBLE);
				photoIv8.setImageBitmap((Bitmap)bitmaps.get(i));
				photoDelIv8.setVisibility(View.VISIBLE);
				// Likewise, the eighth picture makes slot 9 the add button, which needs photoll4
				// visible.
				photoll4.setVisibility(View.VISIBLE);
				photoIv9.setVisibility(View.VISIBLE);
				if(!MyApplication.mainPictures.get(i).isFinishUpload()){
					dialogIv8.setVisibility(View.VISIBLE);
					dialogIv8.startAnimation(dialogAnim);
				}else{
					dialogIv8.clearAnimation();
					dialogIv8.setVisibility(View.GONE);
				}
				if(!MyApplication.mainPictures.get(i).isUploadFailed()){
					reUploadIv8.setVisibility(View.GONE);
				}else{
					reUploadIv8.setVisibility(View.VISIBLE);
				}
			}
			if(i == 8){
				photoll4.setVisibility(View.VISIBLE);
				photoIv9.setVisibility(View.VISIBLE);
				photoIv9.setImageBitmap((Bitmap)bitmaps.get(i));
				photoDelIv9.setVisibility(View.VISIBLE);
				photoIv10.setVisibility(View.VISIBLE);
				if(!MyApplication.mainPictures.get(i).isFinishUpload()){
					dialogIv9.setVisibility(View.VISIBLE);
					dialogIv9.startAnimation(dialogAnim);
				}else{
					dialogIv9.clearAnimation();
					dialogIv9.setVisibility(View.GONE);
				}
				if(!MyApplication.mainPictures.get(i).isUploadFailed()){
					reUploadIv9.setVisibility(View.GONE);
				}else{
					reUploadIv9.setVisibility(View.VISIBLE);
				}
			}
			if(i == 9){
				// The last slot only shows its picture, because there is no eleventh slot to turn
				// into an add button.
				photoIv10.setVisibility(View.VISIBLE);
				photoIv10.setImageBitmap((Bitmap)bitmaps.get(i));
				photoDelIv10.setVisibility(View.VISIBLE);
				if(!MyApplication.mainPictures.get(i).isFinishUpload()){
					dialogIv10.setVisibility(View.VISIBLE);
					dialogIv10.startAnimation(dialogAnim);
				}else{
					dialogIv10.clearAnimation();
					dialogIv10.setVisibility(View.GONE);
				}
				if(!MyApplication.mainPictures.get(i).isUploadFailed()){
					reUploadIv10.setVisibility(View.GONE);
				}else{
					reUploadIv10.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Chooses the click action from the slot's position and the current picture count. Only the
	 * slot at index bitmaps.size() is both visible and empty, so any position at or past that
	 * count opens the source dialog. A filled slot opens the delete confirmation, unless its
	 * upload failed.
	 */
	private void setIvlistener(final ImageView iv,final int position){
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(bitmaps.size() <= position){
					showDialog();
				}else{
					if(!MyApplication.mainPictures.get(position).isUploadFailed()){
						showDeleteDialog(position);
					}else{
						// Queues the stored path again. That path is also the key imageLoaded
						// matches on, so the result lands on this same bean.
						uploader.upload(MyApplication.mainPictures.get(position).getPath(), "filedata",
								AddCommodityActivity.this);
						// Clearing the flag does not redraw. The retry label stays until the next
						// setbitmap call, such as the one the upload callback makes.
						MyApplication.mainPictures.get(position).setUploadFailed(false);
					}
				}
			}
		});
	}
	/**
	 * Wires the back, settings, add-row and commit buttons. The settings screens are started with
	 * startActivity, so no result from them comes back through onActivityResult.
	 */
	private void setListeners() {
		advanceSettingRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddCommodityActivity.this,
						AdvanceSettingActivity.class);

				startActivity(intent);
			}

		});
		backRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		addRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same sequence as in setViews: append a blank AddShopBean, notify the adapter,
				// then resize the list to fit the extra row.
				adapter.getAllBody();
				list.add(new AddShopBean());
				adapter.setDateChange(list);
				setlistView();

			}
		});
		setvalue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddCommodityActivity.this,
						SetValueActivity.class);

				startActivity(intent);
			}
		});
		setshop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddCommodityActivity.this,
						SetDetialActivity.class);

				startActivity(intent);
			}
		});
		// Checks run in this order: uploads, title, spec rows, JSON build, then attribute pairs.
		// The first failing check shows one toast and stops the commit.
		commitTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any picture with finishUpload false blocks the commit. That includes a failed
				// one, which blocks until a retry succeeds.
				for(CommodityPicBean bean:MyApplication.mainPictures){
					if(!bean.isFinishUpload()){
						AppUtil.showToast(AddCommodityActivity.this, "图片上传中");
						return;
					}
				}
				for(CommodityPicBean bean:MyApplication.detailPictures){
					if(!bean.isFinishUpload()){
						AppUtil.showToast(AddCommodityActivity.this, "图片上传中");
						return;
					}
				}
				if (titleEt.getText().toString().length() < 1) {
					AppUtil.showToast(AddCommodityActivity.this, "标题不能为空");
					return;
				}
				adapter.getAllBody();

				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					AddShopBean bean = (AddShopBean) iterator.next();
					// Stops at the first row with an empty quantity or price. With rows A (ok) and
					// B (empty price), the toast refers to B and nothing is sent.
					if (bean.getQty().length() < 1) {
						AppUtil.showToast(AddCommodityActivity.this, "库存不能为空");
						return;
					}
					if (bean.getReferencePrice().length() < 1) {
						AppUtil.showToast(AddCommodityActivity.this, "售价不能为空");
						return;
					}
				}
				CommodityBean bean = new CommodityBean();
				bean.setProductName(titleEt.getText().toString());
				bean.setProductGoodsVos(list);
				bean.setProductAttributeValues(valuelist);
				CommodityUploadPicBean pictures = new CommodityUploadPicBean();
				// Clears each bean's bm value on the shared beans themselves, so it is null when
				// Gson serializes them into the request.
				for(CommodityPicBean b:MyApplication.mainPictures){
					b.setBm(null);
				}
				for(CommodityPicBean b:MyApplication.detailPictures){
					b.setBm(null);
				}
				pictures.setPictures(MyApplication.mainPictures);
				pictures.setDetailImgs(MyApplication.detailPictures);

				bean.setProductPictures(pictures);
				// Serializes the title, spec rows, attribute pairs and both picture lists into one
				// JSON string.
				String json = new Gson().toJson(bean);
				AppUtil.logInfo("JSON", json);
				// The attribute pairs are checked only after the JSON is built. An empty name or
				// value still stops the commit before any request is made.
				for(Iterator iterator = valuelist.iterator();iterator.hasNext();){
					ValueBean b = (ValueBean)iterator.next();
					AppUtil.logInfo(b.getAttrName(), b.getValueName());
					if(b.getAttrName().length() < 1){
						AppUtil.showToast(AddCommodityActivity.this, "参数名不能为空");
						return;
					}
					if(b.getValueName().length() < 1){
						AppUtil.showToast(AddCommodityActivity.this, "参数值不能为空");
						return;
					}
				}
				// On success, opens a share page whose URL ends with the returned productId, then
				// closes this screen. On failure nothing happens here, and the screen stays as it
				// was.
				ResultWithKeyListener listener = new ResultWithKeyListener() {
					
					@Override
					public void isSuccess(boolean success, String productId) {
						if (success) {
							Intent i = new Intent(AddCommodityActivity.this,
									NewWebViewActivity.class);
							i.putExtra("title", "分享商品");
							i.putExtra(
									"url",
									"https://s.shop.example/goods/add_goods_success.htm?productId="
											+ productId);
							startActivity(i);
							finish();
						}
					}
				};
				AddGoodsRequest request = new AddGoodsRequest(
						AddCommodityActivity.this);
				// Sends the JSON along with MyApplication.listOne and listThree.
				request.addGoods(json, MyApplication.listOne,MyApplication.listThree,listener);
			}
		});
	}

	/**
	 * 开启相机对话框
	 * */
	final void showDialog() {

		// The album route does not use onActivityResult: it sets pickerCaller and the picks are
		// read in onResume. The camera route returns through CAMERA_REQUEST_CODE.
		dialog = new DialogBuilder(this).setMessage("选择照片")
				.setPositiveButton("相册", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyApplication.pickerCaller = "addshop";
						// The old selection is cleared and pickerCaller is set so that onResume adds only
						// the paths picked this time.
						ImageChooserStore.selectedPaths.clear();
						Intent i = new Intent(AddCommodityActivity.this,
								TestPicActivity.class);
						startActivity(i);
						dialog.dismiss();
					}
				}).setNegativeButton("拍照", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// If storage is not mounted, the intent carries no EXTRA_OUTPUT.
						// onActivityResult then shows the no-storage toast instead of cropping.
						if (UrlUtil.isExternalStorageMounted()) {
							// A fresh time-based name for each capture keeps a new photo from
							// overwriting an earlier picture's file, which mainPictures may still
							// reference by path.
							IMAGE_FILE_NAME = "/" + System.currentTimeMillis()
									+ ".jpg";
							intent.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment
											.getExternalStorageDirectory(),
											IMAGE_FILE_NAME)));
						}
						startActivityForResult(intent, CAMERA_REQUEST_CODE);
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result from any request is ignored, so nothing is added to either list.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				getImageToView(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (UrlUtil.isExternalStorageMounted()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							IMAGE_FILE_NAME);
					// Makes sure the parent folder and the file exist, so the crop request gets a
					// file Uri to point at.
					if (!tempFile.getParentFile().exists()) {
						tempFile.getParentFile().mkdirs();

					}
					if (!tempFile.exists()) {
						try {
							tempFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
					// The crop's result returns under RESULT_REQUEST_CODE and is handled by the
					// Intent overload of getImageToView.
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}

				break;
			case RESULT_REQUEST_CODE:
				if (data != null)
					getImageToView(data);

				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Adds a cropped picture. It decodes the file named IMAGE_FILE_NAME in the app's external
	 * pictures folder, which is where startPhotoZoom asked the crop to write. It then appends the
	 * thumbnail and a bean at the same index, queues the upload keyed by that file path, and
	 * redraws.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		// A result Intent without extras adds nothing, so bitmaps and mainPictures stay the same
		// length.
		if (extras != null) {
			File tempFile = new File(
					this.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
					IMAGE_FILE_NAME);
			Uri.fromFile(tempFile);
			headImage = BitmapUtil.decodeFile(tempFile);
			bitmaps.add(headImage);
			CommodityPicBean bean = new CommodityPicBean();
			// Starts as not finished, so the slot's spinner shows until the upload callback
			// matches this path.
			bean.setFinishUpload(false);
			bean.setPath(tempFile.getPath());
			MyApplication.mainPictures.add(bean);
			uploader.upload(tempFile.getPath(), "filedata",
					AddCommodityActivity.this);
			setbitmap();
		}
	}

	/**
	 * Decodes the full image from the content resolver, recompresses it to JPEG at quality 80, and
	 * decodes it again through BitmapUtil.decodeSampledBytes with 800 by 800 as arguments. It
	 * writes that image back to the Uri's path, then appends, uploads and redraws the same way the
	 * Intent overload does.
	 */
	private void getImageToView(Uri uri) {
		ContentResolver cr = this.getContentResolver();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		try {
			headImage = BitmapFactory.decodeStream(cr.openInputStream(uri), null, opts);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// no picture there (e.g. the camera wrote nothing): nothing to add
		if (headImage == null) {
			return;
		}
		AppUtil.logInfo("头像缓存", uri.toString());
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		AppUtil.logInfo("headImage", headImage.toString());
		headImage.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		headImage = BitmapUtil.decodeSampledBytes(stream.toByteArray(), 800, 800);
		// The file at the Uri's path is rewritten with the recompressed image. The same path then
		// becomes the bean's path and the upload source.
		saveCompressPic(headImage,uri);
		bitmaps.add(headImage);
		CommodityPicBean bean = new CommodityPicBean();
		bean.setFinishUpload(false);
		bean.setPath(uri.getPath());
		MyApplication.mainPictures.add(bean);
		uploader.upload(uri.getPath(), "filedata",
				AddCommodityActivity.this);
		setbitmap();
	}

	
	/**
	 * Writes the bitmap as a JPEG at quality 80 to the file at the Uri's path, deleting and
	 * recreating that file first. It returns the file when compress succeeds. It returns null for
	 * a null bitmap, for a compress that returns false, or after an I/O exception.
	 */
	final File saveCompressPic(Bitmap bitmap,Uri uri) {
		if (bitmap != null) {
			File file = new File(uri.getPath());
			
			// 如果文件存在则删除
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} else {
				try {
					file.delete();
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				FileOutputStream fos = new FileOutputStream(file);

				int quality = 80;
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
					fos.flush();
					fos.close();
					return file;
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
	 * Setup runs in a fixed order: restore the camera file name, read type, reset the shared
	 * lists, load the animation, bind the views, wire the listeners, then create the uploader. The
	 * first redraw happens in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addshop);
		// recreated while the camera was in front: the photo's name comes back with it
		if (savedInstanceState != null) {
			IMAGE_FILE_NAME = savedInstanceState.getString("IMAGE_FILE_NAME");
		}
		// The launching intent must carry extras. Without them getExtras returns null and this
		// line throws.
		type = this.getIntent().getExtras().getString("type");
		// Every new screen starts with empty picture lists, so pictures from an earlier session
		// are dropped.
		MyApplication.mainPictures = new ArrayList<CommodityPicBean>();
		MyApplication.detailPictures = new ArrayList<CommodityPicBean>();
		list = new ArrayList();
		valuelist = new ArrayList();
		// Clears any earlier selection so that onResume cannot import stale picks.
		ImageChooserStore.selectedPaths.clear();
		dialogAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_animation);
		setViews();
		setListeners();

		// Upload callback. url_in is the path given to upload(), and pictures are found by
		// comparing it with each bean's path. A non-null url means success and stores the url and
		// size. A null url means failure, and only mainPictures entries are flagged.
		uploader = new UploadQueue(this, new UploadListener() {

			@Override
			public void imageLoaded(String url_in, String url, String width,
					String height) {
				if (url != null) {
					for(CommodityPicBean bean:MyApplication.mainPictures){
						// The loop does not break, so every bean whose path matches is marked, and
						// setbitmap runs once per match.
						if(url_in.equals(bean.getPath())){
							bean.setFinishUpload(true);
							bean.setWidth(width);
							bean.setHeight(height);
							bean.setUrl(url);
							AppUtil.logInfo(url_in, url);
							setbitmap();
							AppUtil.logInfo(bitmaps.size()+"", MyApplication.mainPictures.size()+"");
						}
					}
					// detailPictures entries are updated without a redraw, because this screen shows
					// only mainPictures.
					for(CommodityPicBean bean:MyApplication.detailPictures){
						if(url_in.equals(bean.getPath())){
							bean.setFinishUpload(true);
							bean.setWidth(width);
							bean.setHeight(height);
							bean.setUrl(url);
							AppUtil.logInfo("bean.getPath()", "上传成功");
						}
					}
				} else {
					for(CommodityPicBean bean:MyApplication.mainPictures){
						if(url_in.equals(bean.getPath())){
							bean.setUploadFailed(true);
							setbitmap();
							AppUtil.logInfo(bitmaps.size()+"", MyApplication.mainPictures.size()+"");
						}
					}
				}
			}

		});
	}

	/**
	 * Saves the camera target name so that onCreate can restore it if the screen is recreated
	 * while the camera is in front.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("IMAGE_FILE_NAME", IMAGE_FILE_NAME);
	}

	/**
	 * Stops the upload queue along with the screen. A result that arrives afterwards no longer
	 * reaches this screen's callback.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpUtil.reset();
		uploader.quit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		AppUtil.logInfo("resume", "resume");
		super.onResume();
		// pickerCaller equals "addshop" only after returning from the album picker opened in showDialog.
		if ("addshop".equals(MyApplication.pickerCaller)) {
			// The limit counts pictures already present plus the new selection. For example, 7 + 4
			// = 11 rejects all four. The early return also skips the detailPictures re-upload and the
			// redraw, and leaves pickerCaller set.
			if (MyApplication.mainPictures.size() + ImageChooserStore.selectedPaths.size() > 10) {
				AppUtil.showToast(AddCommodityActivity.this, "不能超过10张");
				return;
			}else{
				// Each pick gets its own bean, cache file and thumbnail. The bean and thumbnail
				// are appended here, on the main thread, while compression, saving and upload
				// happen on a new thread.
				for (int m = 0; m < ImageChooserStore.selectedPaths.size(); m++) {
					final CommodityPicBean bean = new CommodityPicBean();
					bean.setFinishUpload(false);
					bean.setUploadFailed(false);
					// The cache file is named by the current time in milliseconds and the pick's
					// index. Its path becomes the bean's path, which the upload callback uses as
					// the match key.
					final File file = new File(getExternalCacheDir(),System.currentTimeMillis()+"_"+m);
					
					// The full decoded picture goes into bitmaps as the thumbnail. Only the copy
					// saved to the cache file is resampled.
					final Bitmap picked = BitmapUtil
							.decodeFile(ImageChooserStore.selectedPaths.get(m));
					// 压缩并保存到缓存文件后上传
					new Thread(new Runnable() {
						@Override
						public void run() {
							AppUtil.logInfo(picked.getWidth()+"", picked.getHeight()+"");
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							picked.compress(Bitmap.CompressFormat.JPEG, 80, stream);
							byte[] bs = stream.toByteArray();
							saveCompressPic(BitmapUtil.decodeSampledBytes(bs, 800, 800), Uri.fromFile(file));
							uploader.upload(file.getPath(), "filedata",
									AddCommodityActivity.this);
						}
					}).start();
					
					// The path is fixed before the thread writes to it, so the file that gets
					// uploaded and the bean's match key are the same string.
					bean.setPath(file.getPath());
					MyApplication.mainPictures.add(bean);
					bitmaps.add(picked);
				}
			}
			
		}
		// Pending detailPictures entries are queued again on every resume.
		for(CommodityPicBean bean:MyApplication.detailPictures){
			if(!bean.isFinishUpload()){
				uploader.upload(bean.getPath(), "filedata",AddCommodityActivity.this);
			}
		}
		// Redraws on every resume, which also reflects upload results that came in while another
		// screen was in front.
		setbitmap();
		// Reset so that resuming from any other screen does not import the picker selection a
		// second time.
		MyApplication.pickerCaller = "";
		
	}
	
	

	/**
	 * A touch that reaches the activity hides the keyboard when some view has focus. The result of
	 * hideSoftInputFromWindow becomes the return value, so the event counts as handled only when
	 * the keyboard was actually hidden.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// no view holds focus: no keyboard to hide
		if (getCurrentFocus() == null) {
			return super.onTouchEvent(event);
		}
		return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
	/**
	 * Sizes the list to the full height of its rows so it does not scroll inside its parent. Each
	 * row is measured with an unspecified size, the heights are summed, and one divider per gap is
	 * added. For example, three rows of 120 px with 2 px dividers give 360 + 2 × 2 = 364.
	 */
	final void setlistView() {
		int totalHeight = 0;
		for (int i = 0, len = adapter.getCount(); i < len; i++) {
			View listItem = adapter.getView(i, null, listview);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();

		}

		ViewGroup.LayoutParams params = listview.getLayoutParams();
		params.height = totalHeight
				+ (listview.getDividerHeight() * (adapter.getCount() - 1));
		((ViewGroup.MarginLayoutParams) params).setMargins(0, 10, 0, 10);
		listview.setLayoutParams(params);
	}
	/**
	 * Confirming removes the entry at this position from both parallel lists, then redraws. Later
	 * pictures shift down one slot. If that picture's upload is still running, its callback no
	 * longer finds the path in mainPictures and changes nothing.
	 */
	protected void showDeleteDialog(final int position) {
		dialog = new DialogBuilder(this).setMessage("删除商品图片").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				bitmaps.remove(position);
				MyApplication.mainPictures.remove(position);
				setbitmap();
				dialog.dismiss();
			}
		}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}

	/**
	 * 裁剪图片方法实现
	 */
	public void startPhotoZoom(Uri uri) {
		File tempFile = new File(
				this.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				IMAGE_FILE_NAME);
		// The crop output goes to the app's external pictures folder under IMAGE_FILE_NAME. This
		// is the file the Intent overload of getImageToView decodes afterwards.
		Uri u = Uri.fromFile(tempFile);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "ture");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 800);
		// Asks for the result as the output file rather than as data in the result Intent. The
		// Intent overload only checks that extras are present and then reads the file.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("output", u);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

}
