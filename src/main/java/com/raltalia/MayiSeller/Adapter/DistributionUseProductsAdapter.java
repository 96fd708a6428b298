/*
 * Shows a product's pictures in a ListView while it is being edited, with one CommodityPicBean per
 * row. Rows with a picId come from an ImageLoader whose callback fills the tagged ImageView once
 * the download ends. Local pictures are decoded from their path. Each row's delete area gets a
 * DeleteModifyPicListener with its position and is hidden for distribution goods. setDateChange
 * points the adapter at ModifyCommodityActivity.detailPicList.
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
 * @description : 商品编辑图片Adapter(分销商品不可删除)
 **/
public class DistributionUseProductsAdapter extends BaseAdapter{
	
	Context context;
	ArrayList list;
	LayoutInflater inflater;
	ListView listview;
	
	private ImageLoader loader;
	/**
	 * bm holds the latest remote bitmap and is shared by every getView call; it keeps no per-row
	 * state.
	 */
	Bitmap bm;
	String path;
	/**
	 * The list is stored by reference and must be an ArrayList. A null list leaves the field
	 * unset.
	 */
	public DistributionUseProductsAdapter(Activity context,ListView listview,List list){
		this.context=context;
		this.listview=listview;
		if(list!=null){
			this.list=(ArrayList) list;
		}
		inflater=LayoutInflater.from(context);
		// The callback needs the ListView to find rows by tag, so the loader is built after
		// listview is set.
		loader = new ImageLoader(context,new DistributionProductImageCallback(this,listview));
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
		DistributionProductViewHolder holder=null;
		// A new row is inflated only when no view is given to reuse; otherwise the holder comes
		// back from the view's tag.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.useproducts_item, null);
			holder=new DistributionProductViewHolder(this);
			holder.image=(ImageView) convertView.findViewById(R.id.useproducts_item_iv);
			holder.deleteLayout=(RelativeLayout) convertView.findViewById(R.id.useproducts_item_delRl);
			convertView.setTag(holder);
		}
		else{
			holder=(DistributionProductViewHolder) convertView.getTag();
		}
		// Rows with a picId load remotely by showUrl, and the rest decode their local path. Both
		// branches size the ImageView to the bitmap after it is scaled to the window.
		if(data.getPicId()!=null){
			// The tag is set before the load, so a bitmap that arrives later through the callback
			// finds this ImageView by its url.
			holder.image.setTag(data.getShowUrl());
			// A null result leads to the failure drawable below. The real picture is set later,
			// when DistributionProductImageCallback receives a bitmap for this url.
			bm = loader.loadBitmap(data.getShowUrl());
			if(bm!=null){
				// The bitmap is scaled to the window size held in MyApplication, and the ImageView
				// is then sized to the result, so the row is exactly as big as the picture.
				bm=BitmapUtil.scaleBitmap(bm, MyApplication.windowWidth,MyApplication. windowHeight);
				ViewGroup.LayoutParams parames=holder.image.getLayoutParams();
				parames.width=bm.getWidth();
				parames.height=bm.getHeight();
				
				AppUtil.logInfo("使用产品图片", parames.width+""+parames.height);
				holder.image.setLayoutParams(parames);
				holder.image.setLayoutParams(parames);
				// The ImageView's parent in useproducts_item must be a RelativeLayout for this
				// cast. The margins are 20 pixels on each side.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
				params.setMargins(20, 20, 20, 20);
				holder.image.setLayoutParams(params);
				holder.image.setImageBitmap(bm);
			}else{
				// A remote picture that is not yet loaded shows the failure drawable.
				holder.image.setImageResource(R.drawable.load_fail_2x);
			}
			
		}else{
			// A local picture is decoded on every bind. When decoding returns null, the ImageView
			// keeps whatever a reused row showed before.
			Bitmap bitmap=BitmapUtil.decodeFile(data.getPath());
			// Retagging stops a recycled view from still matching the url of the row it showed
			// before.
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
		
		// Distribution goods cannot lose pictures, so the delete area is removed from the layout.
		// The flag comes from one static shopbean, so every row gets the same result. A GONE view
		// takes no clicks, even with the listener below attached.
		if(ModifyCommodityActivity.shopbean.getIsDistribution()==1){
			holder.deleteLayout.setVisibility(View.GONE);
		}
		
		// A new listener is attached on every bind, so a recycled row deletes its current position
		// and not an old one.
		holder.deleteLayout.setOnClickListener(new DeleteModifyPicListener(this, position));
		return convertView;
	}

	/**
	 * @description : data的数据变换
	 */
	public void setDateChange(){
		// After this call the adapter reads the activity's static detailPicList in place of the
		// constructor's list.
		list=ModifyCommodityActivity.detailPicList;
		notifyDataSetChanged();
	}
}
