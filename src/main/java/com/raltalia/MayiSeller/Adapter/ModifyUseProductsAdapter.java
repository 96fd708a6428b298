/*
 * Supplies a ListView with product pictures being edited. A bean with a picture id is fetched by
 * its show URL through an ImageLoader; any other bean is decoded from its local file path. Each
 * loaded picture is scaled to the window bounds, and the image view is resized to match.
 * setDateChange swaps in ModifyCommodityActivity's static picture list and redraws.
 */
package com.raltalia.MayiSeller.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.CommodityPicBean;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.BitmapUtil;
import com.raltalia.MayiSeller.Util.ImageLoader;
import com.raltalia.MayiSeller.View.ModifyCommodityActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @description :商品编辑图片Adapter
 **/
public class ModifyUseProductsAdapter extends BaseAdapter{
	
	Context context;
	/**
	 * Raw list of CommodityPicBean. It stays null when the constructor gets null, and getCount
	 * turns that into zero rows.
	 */
	ArrayList list;
	LayoutInflater inflater;
	ListView listview;
	
	private ImageLoader loader;
	/**
	 * Scratch slot reused by every remote row in getView, so it only holds the last loaded bitmap.
	 */
	Bitmap bm;
	String path;
	public ModifyUseProductsAdapter(Activity context,ListView listview,List list){
		this.context=context;
		this.listview=listview;
		if(list!=null){
			// The cast means the caller must pass an ArrayList; any other List type throws
			// ClassCastException here.
			this.list=(ArrayList) list;
		}
		inflater=LayoutInflater.from(context);
		// One loader per adapter, given a callback that holds this adapter and the list view.
		loader = new ImageLoader(context,new ProductImageCallback(this,listview));
	}

	/** Ends the image loader's thread; called when this adapter's screen or list goes. */
	public void quit() {
		loader.quit();
	}
	public int getCount() {
		// a null list given to the constructor shows no rows
		return list == null ? 0 : list.size();
	}

	public CommodityPicBean getItem(int position) {
		return (CommodityPicBean) list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		CommodityPicBean data=getItem(position);
		ProductViewHolder holder=null;
		// Only a freshly inflated row gets a new holder; recycled rows reuse the holder stored in
		// their tag.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.useproducts_item, null);
			holder=new ProductViewHolder(this);
			holder.image=(ImageView) convertView.findViewById(R.id.useproducts_item_iv);
			holder.layout=(RelativeLayout) convertView.findViewById(R.id.useproducts_item_delRl);
			convertView.setTag(holder);
		}
		else{
			holder=(ProductViewHolder) convertView.getTag();
		}
		if(data.getPicId()!=null){
			holder.image.setTag(data.getShowUrl());
			// A null result falls through to the load-failure drawable below.
			bm = loader.loadBitmap(data.getShowUrl());
			if(bm!=null){
				bm=BitmapUtil.scaleBitmap(bm, MyApplication.windowWidth,MyApplication. windowHeight);
				ViewGroup.LayoutParams parames=holder.image.getLayoutParams();
				parames.width=bm.getWidth();
				parames.height=bm.getHeight();
				
				AppUtil.logInfo("使用产品图片", parames.width+""+parames.height);
				holder.image.setLayoutParams(parames);
				holder.image.setLayoutParams(parames);
				// Re-reads the params as RelativeLayout ones, so the image view's parent in
				// useproducts_item must be a RelativeLayout. It then adds a 20 px margin on every
				// side.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
				params.setMargins(20, 20, 20, 20);
				holder.image.setLayoutParams(params);
				holder.image.setImageBitmap(bm);
			}else{
				holder.image.setImageResource(R.drawable.load_fail_2x);
			}
			
		}else{
			// If decoding fails, the image view is left as it was.
			Bitmap bitmap=BitmapUtil.decodeFile(data.getPath());
			holder.image.setTag(data.getShowUrl());
			if(bitmap!=null){
				Bitmap scaled=BitmapUtil.scaleBitmap(bitmap, MyApplication.windowWidth,MyApplication. windowHeight);
				ViewGroup.LayoutParams parames=holder.image.getLayoutParams();
				parames.width=scaled.getWidth();
				parames.height=scaled.getHeight();
				
				AppUtil.logInfo("使用产品图片", parames.width+""+parames.height);
				holder.image.setLayoutParams(parames);
				holder.image.setLayoutParams(parames);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
				params.setMargins(20, 20, 20, 20);
				holder.image.setLayoutParams(params);
				holder.image.setImageBitmap(scaled);
			}
		}
		// A new listener on each bind keeps the click tied to the position now shown in this
		// possibly recycled row.
		holder.layout.setOnClickListener(new DeletePicClickListener(this, position));
		return convertView;
	}

	/**
	 * @description : data的数据变换
	 */
	public void setDateChange(){
		// Takes the static list itself, not a copy, so later changes to it show after the next
		// refresh.
		list=ModifyCommodityActivity.detailPicList;
		notifyDataSetChanged();
	}
}
