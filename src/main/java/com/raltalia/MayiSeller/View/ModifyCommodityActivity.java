/*
 * Edits an existing product. onCreate resets the shared static lists, creates an UploadQueue and
 * requests the product by the id extra; once it arrives, showProduct fills the title, the goods
 * rows, ModifyValueActivity.list and the picture list. Other screens and adapters share state
 * through the public static fields, so those fields only hold this product while the screen is
 * open. Album pictures come back through ImageChooserStore in onResume, where they are compressed
 * and queued for upload. commit checks the form, waits for uploads to finish and sends a single
 * Gson JSON body through GoodsModifier.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.sharesdk.analysis.MobclickAgent;

import com.google.gson.Gson;
import com.raltalia.MayiSeller.Adapter.ModifyUseProductsAdapter;
import com.raltalia.MayiSeller.Adapter.DistributionUseProductsAdapter;
import com.raltalia.MayiSeller.Adapter.ModifyshopAdapter;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.AddShopBean;
import com.raltalia.MayiSeller.Bean.CommodityBean;
import com.raltalia.MayiSeller.Bean.CommodityPicBean;
import com.raltalia.MayiSeller.Bean.CommodityUploadPicBean;
import com.raltalia.MayiSeller.Bean.ValueBean;
import com.raltalia.MayiSeller.ImgChooser.ImageChooserStore;
import com.raltalia.MayiSeller.ImgChooser.TestPicActivity;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.BitmapUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.Util.UploadListener;
import com.raltalia.MayiSeller.Util.UploadQueue;
import com.raltalia.MayiSeller.request.GetProductCallback;
import com.raltalia.MayiSeller.request.GetProductRequest;
import com.raltalia.MayiSeller.request.GoodsModifier;
import com.raltalia.MayiSeller.request.GoodsModifyCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 修改商品 (from MyshopActivity's modify link, extras type=modify and id): loads the product,
 * edits price and stock of its rows, its attributes (ModifyValueActivity) and its pictures, and
 * saves through GoodsModifier. The same form as AddCommodityActivity.
 */
public class ModifyCommodityActivity extends Activity {

	/**
	 * Goods rows shown in listview, read as AddShopBean items at commit; showProduct replaces this
	 * list with the product's rows.
	 */
	public static ArrayList list;
	/**
	 * Goods rows removed from the product; commit appends them after the live rows so the request
	 * carries them too.
	 */
	public static ArrayList dellist;
	/**
	 * Every picture shown; those with no picId are new uploads, found again by their local path.
	 */
	public static ArrayList detailPicList;
	/**
	 * Pictures removed from the product; commit sends them as deleteImg.
	 */
	public static ArrayList deldetailPicList;
	/**
	 * The loaded product; ModifyValueActivity reads its isDistribution to pick an adapter, so this
	 * must be set before that screen opens.
	 */
	public static CommodityBean shopbean;
	private String id;
	private EditText titleEt;
	private ListView listview, picListView;
	private ModifyshopAdapter adapter;
	private BaseAdapter picAdapter;
	/**
	 * Uploads new pictures and reports each result to the listener set in onCreate.
	 */
	UploadQueue uploader;

	/** Shows the loaded product: rows, attributes and pictures (locked for distribution goods). */
	final void showProduct(CommodityBean bean) {
		shopbean = bean;
		titleEt.setText(bean.getProductName());
		list = bean.getProductGoodsVos();
		ModifyValueActivity.list = bean.getProductAttributeValues();
		detailPicList = bean.getPiclist();
		adapter = new ModifyshopAdapter(list, this, listview, bean);
		listview.setAdapter(adapter);
		// Must run after setAdapter, because setlistView measures the adapter's rows.
		setlistView();
		// An isDistribution of 1 selects the distribution picture adapter; any other value selects
		// the editable one.
		if (bean.getIsDistribution() == 1) {
			picAdapter = new DistributionUseProductsAdapter(this, picListView, detailPicList);
		} else {
			picAdapter = new ModifyUseProductsAdapter(this, picListView, detailPicList);
		}
		picListView.setAdapter(picAdapter);
		// Listeners are attached only here, so the buttons do nothing while the load is pending or
		// after it fails.
		setListeners();
	}

	private void setListeners() {
		findViewById(R.id.modifyshop_setvalue_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ModifyCommodityActivity.this, ModifyValueActivity.class));
			}
		});
		findViewById(R.id.modifyshop_addpic_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pickerCaller tells onResume that the picker was opened from here; the old
				// selection is cleared so only new picks come back.
				MyApplication.pickerCaller = "modify";
				ImageChooserStore.selectedPaths.clear();
				startActivity(new Intent(ModifyCommodityActivity.this, TestPicActivity.class));
			}
		});
		findViewById(R.id.modifyshop_commit_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	/** Checks the form like AddCommodityActivity and sends the changes. */
	final void commit() {
		// New pictures are those with no picId; commit is refused while any of them has not
		// finished uploading, and a failed one never sets finishUpload.
		ArrayList newPics = new ArrayList();
		for (Object o : detailPicList) {
			CommodityPicBean pic = (CommodityPicBean) o;
			if (pic.getPicId() == null) {
				if (!pic.isFinishUpload()) {
					AppUtil.showToast(this, "图片上传中");
					return;
				}
				newPics.add(pic);
			}
		}
		if (titleEt.getText().toString().length() < 1) {
			AppUtil.showToast(this, "标题不能为空");
			return;
		}
		// Copies the text typed into each row back into the row beans before they are checked.
		adapter.getAllBody();
		for (Object o : list) {
			AddShopBean row = (AddShopBean) o;
			// Stock and price are only checked for being non-empty, not for being numbers.
			if (row.getQty().length() < 1) {
				AppUtil.showToast(this, "库存不能为空");
				return;
			}
			if (row.getReferencePrice().length() < 1) {
				AppUtil.showToast(this, "售价不能为空");
				return;
			}
		}
		// Each attribute needs both a name and a value, and null counts as empty.
		for (Object o : ModifyValueActivity.list) {
			ValueBean b = (ValueBean) o;
			if (b.getAttrName() == null || b.getAttrName().length() < 1) {
				AppUtil.showToast(this, "参数名不能为空");
				return;
			}
			if (b.getValueName() == null || b.getValueName().length() < 1) {
				AppUtil.showToast(this, "参数值不能为空");
				return;
			}
		}
		CommodityBean bean = new CommodityBean();
		bean.setProductId(id);
		bean.setProductName(titleEt.getText().toString());
		// The distribution flag is copied from the loaded product, because this screen does not
		// edit it.
		bean.setIsDistribution(shopbean.getIsDistribution());
		// Removed rows go along flagged "isDelete", removed pictures in deleteImg.
		ArrayList goods = new ArrayList(list);
		goods.addAll(dellist);
		bean.setProductGoodsVos(goods);
		bean.setProductAttributeValues(ModifyValueActivity.list);
		bean.setDeleteImg(deldetailPicList);
		CommodityUploadPicBean pics = new CommodityUploadPicBean();
		// Only the new pictures collected above go out as productPictures.
		pics.setPictures(newPics);
		bean.setProductPictures(pics);
		String json = new Gson().toJson(bean);
		AppUtil.logInfo("JSON", json);
		new GoodsModifier(this).modifyGoods(json, new GoodsModifyCallback() {
			@Override
			public void isSuccess(boolean isSuccess) {
				// On failure the screen stays open so the seller can try again.
				if (isSuccess) {
					finish();
				}
			}
		});
	}

	/**
	 * 改变高度，显示所有的ListView
	 */
	final void setlistView() {
		// Sums each row's measured height plus the dividers and fixes the ListView to that height,
		// so every row shows without the list scrolling inside the page. For example, 3 rows of
		// 120 px with 1 px dividers give 3*120 + 1*2 = 362 px.
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listview);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		params.height = totalHeight + (listview.getDividerHeight() * (adapter.getCount() - 1));
		((ViewGroup.MarginLayoutParams) params).setMargins(0, 10, 0, 10);
		listview.setLayoutParams(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifycommodity);
		// The product id, used both to load the product and in the commit body.
		id = getIntent().getStringExtra("id");
		// The static lists are rebuilt on each open, so nothing is left over from a previously
		// edited product.
		list = new ArrayList();
		dellist = new ArrayList();
		detailPicList = new ArrayList();
		deldetailPicList = new ArrayList();
		ImageChooserStore.selectedPaths.clear();
		titleEt = (EditText) findViewById(R.id.modifyshop_title_et);
		listview = (ListView) findViewById(R.id.modifyshop_lv);
		picListView = (ListView) findViewById(R.id.modifyshop_pic_lv);
		findViewById(R.id.modifyshop_back_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Same upload callback as AddCommodityActivity, matching pictures by their local path.
		uploader = new UploadQueue(this, new UploadListener() {
			@Override
			public void imageLoaded(String url_in, String url, String width, String height) {
				// Finds the picture by the local path passed to upload; a null url marks the
				// upload as failed instead of finished.
				for (Object o : detailPicList) {
					CommodityPicBean pic = (CommodityPicBean) o;
					if (url_in.equals(pic.getPath())) {
						if (url != null) {
							pic.setFinishUpload(true);
							pic.setWidth(width);
							pic.setHeight(height);
							pic.setUrl(url);
						} else {
							pic.setUploadFailed(true);
						}
					}
				}
			}
		});
		// The form is filled only if this load succeeds.
		new GetProductRequest(this).submitGetProduct(id, new GetProductCallback() {
			@Override
			public void isSuccess(boolean flag, CommodityBean bean) {
				if (flag) {
					showProduct(bean);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpUtil.reset();
		// Stops the upload queue and the picture adapter's own work; picAdapter is still null if
		// the product never loaded.
		uploader.quit();
		if (picAdapter instanceof ModifyUseProductsAdapter) {
			((ModifyUseProductsAdapter) picAdapter).quit();
		} else if (picAdapter != null) {
			((DistributionUseProductsAdapter) picAdapter).quit();
		}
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
		// Album pictures are compressed (800 px, JPEG 80) into the cache, shown and uploaded.
		if ("modify".equals(MyApplication.pickerCaller)) {
			// Allows at most 10 pictures; for example, 8 existing plus 3 picked makes 11, so the
			// whole pick is rejected with a toast.
			if (detailPicList.size() + ImageChooserStore.selectedPaths.size() > 10) {
				AppUtil.showToast(this, "不能超过10张");
				return;
			}
			for (String path : ImageChooserStore.selectedPaths) {
				// The file name combines the current time and the list size, so pictures handled
				// within the same millisecond still get different names.
				File file = new File(getExternalCacheDir(), System.currentTimeMillis() + "_" + detailPicList.size());
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The picture is first compressed to JPEG quality 80 in memory, then decoded again
				// sampled to 800 x 800 and written to the cache file as JPEG quality 80.
				BitmapUtil.decodeFile(path).compress(Bitmap.CompressFormat.JPEG, 80, stream);
				try {
					FileOutputStream fos = new FileOutputStream(file);
					BitmapUtil.decodeSampledBytes(stream.toByteArray(), 800, 800).compress(
							Bitmap.CompressFormat.JPEG, 80, fos);
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				CommodityPicBean pic = new CommodityPicBean();
				pic.setPath(file.getPath());
				pic.setIsDetail("0");
				detailPicList.add(pic);
				// The picture is added to the list before its upload starts, so the listener can
				// find it by path.
				uploader.upload(file.getPath(), "filedata", this);
			}
			// Cleared so a later resume does not add the same pictures again.
			MyApplication.pickerCaller = "";
			if (picAdapter instanceof ModifyUseProductsAdapter) {
				((ModifyUseProductsAdapter) picAdapter).setDateChange();
			} else {
				((DistributionUseProductsAdapter) picAdapter).setDateChange();
			}
		}
	}
}
