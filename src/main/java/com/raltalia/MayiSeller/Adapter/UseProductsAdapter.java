/*
 * Shows product pictures, one CommodityPicBean per row, each scaled to the screen size and given a
 * delete button. Rows read the list passed to the constructor until setDateChange swaps in
 * MyApplication.detailPictures. UseProductsDeleteListener removes from that shared list by the
 * position captured at bind time and then refreshes this adapter.
 */
package com.raltalia.MayiSeller.Adapter;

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

import java.util.ArrayList;
import java.util.List;

public class UseProductsAdapter extends BaseAdapter {

	LayoutInflater inflater;
	ArrayList list;
	ListView listview;
	Context context;
	/**
	 * Path of the row bound most recently; getView sets it and uses it as the image tag.
	 */
	String path;

	public UseProductsAdapter(Context con, ListView lview, List list1) {
		context = con;
		listview = lview;
		if (list1 != null) {
			// The List is cast, so callers must pass an ArrayList or null.
			list = (ArrayList) list1;
		}
		inflater = LayoutInflater.from(con);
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		UseProductsViewHolder vh = null;
		path = getItem(position).getPath();
		// Rows are reused: a new row inflates the layout and stores its holder as the view tag,
		// and a recycled row reads the holder back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.useproducts_item, null);
			vh = new UseProductsViewHolder();
			vh.image = (ImageView) convertView.findViewById(R.id.useproducts_item_iv);
			vh.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.useproducts_item_delRl);
			convertView.setTag(vh);
		} else{			
			vh = (UseProductsViewHolder) convertView.getTag();
		}
		
		vh.image.setTag(path);
		// 按屏幕尺寸缩放图片，并按缩放后的大小设置ImageView
		Bitmap bm=getItem(position).getBm();
		if(bm!=null){
			bm = BitmapUtil.scaleBitmap(bm, MyApplication.windowWidth, MyApplication.windowHeight);
			// The view takes the scaled bitmap's exact pixel size and then gets 20-pixel margins
			// on every side.
			ViewGroup.LayoutParams lp=vh.image.getLayoutParams();
			lp.width=bm.getWidth();
			lp.height=bm.getHeight();
			AppUtil.logInfo("使用产品图片",""+lp.width+lp.height);
			vh.image.setLayoutParams(lp);
			// This cast requires the image's layout params to be RelativeLayout ones.
			RelativeLayout.LayoutParams lp2=(RelativeLayout.LayoutParams) vh.image.getLayoutParams();
			lp2.setMargins(20, 20, 20, 20);
			vh.image.setLayoutParams(lp2);
			vh.image.setImageBitmap(bm);
		}
		// A new listener is set on every bind, so a recycled row's delete button carries its
		// current position.
		vh.deleteLayout.setOnClickListener(new UseProductsDeleteListener(this, position));

		return convertView;
	}
	
	/**
	 * 刷新页面
	 */
	public void setDateChange() {
		// After this the adapter shares MyApplication.detailPictures, so removals from that list show up
		// here.
		this.list = MyApplication.detailPictures;
		notifyDataSetChanged();
	}
}
