/*
 * Lists editable product variant rows, each with color, size, retail price and stock fields.
 * getView inflates a fresh row each time and stores its holder in vhs at its position. getAllBody
 * copies the typed text back into ModifyCommodityActivity's static list. The CommodityBean's
 * distribution flag decides whether stock can be edited and whether a row can be deleted.
 * setDateChange swaps the backing list and clears the holders.
 */
package com.raltalia.MayiSeller.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.raltalia.MayiSeller.Bean.AddShopBean;
import com.raltalia.MayiSeller.Bean.CommodityBean;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.View.ModifyCommodityActivity;

import java.util.ArrayList;

/**
 * @description :商品编辑属性适配器
 **/
public class ModifyshopAdapter extends BaseAdapter {
	
	private ArrayList vhs;											//属性集合		
	private LayoutInflater inflater;
    private RelativeLayout remveIv;									// 删除按钮
	public ArrayList list;											
	private ListView listview;										
	/**
	 * Must be non-null, since getView reads its distribution flag for every row.
	 */
	CommodityBean shopbean;
	
	public ModifyshopAdapter(ArrayList list , Context context, ListView listview,CommodityBean shopbean){
		inflater=LayoutInflater.from(context);
        if (list != null){
        	this.list = list;
        }else{
        	this.list = new ArrayList();
        }
        this.shopbean=shopbean;
        this.listview = listview;
        //初始化属性
        vhs = new ArrayList();
	}
	
	/**
	 * @description : 商品零售价输入监听
	 **/
	public static void setPricePoint(EditText editText) {
		// Each call adds another watcher. Because getView inflates a fresh price field every time,
		// each field gets one watcher from there.
		editText.addTextChangedListener(new PriceTextWatcher(editText));
    }
	
	/**
	 * @description :ListView高度设置
	 **/
	final void setlistView(){
		// Sums the measured row heights plus the dividers. For example, two 120 px rows with a 1
		// px divider give 240 + 1 = 241. Every getView call here also refreshes vhs.
		int totalHeight = 0;
        for (int i = 0; i < this.getCount();  i++) {
            View listItem = this.getView(i, null, listview);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        params.height = totalHeight + (listview.getDividerHeight() * (this.getCount() - 1));
        ((ViewGroup.MarginLayoutParams) params).setMargins(0,10,0,10);
        listview.setLayoutParams(params);
	}
	 
	public ArrayList getAllBody(){
		//更新编辑状态下数据
		for( int i = 0; i < vhs.size(); i++){
			//更新编辑状态下数据
			AppUtil.logInfo("listsize", ModifyCommodityActivity.list.size()+"");
			ModifyShopViewHolder body = (ModifyShopViewHolder)vhs.get(i);
			// Reads ModifyCommodityActivity.list by index, so it must hold at least as many
			// entries as vhs. Stock text is copied back even when its field is disabled.
			AddShopBean addshopbean  = (AddShopBean) ModifyCommodityActivity.list.get(i);
			addshopbean.setColor(body.colorEdit.getText().toString());
			addshopbean.setSize(body.sizeEdit.getText().toString());
			addshopbean.setReferencePrice(body.priceEdit.getText().toString());
			addshopbean.setQty(body.stockEdit.getText().toString());
			ModifyCommodityActivity.list.set(i, addshopbean);
		}
		return ModifyCommodityActivity.list;
	}
	
	public int getCount() {
		return list.size();
	}

	public AddShopBean getItem(int position) {
		return (AddShopBean) list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated on every call and convertView is ignored, so each row has its own
	 * fields and watcher.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		//初始化视图
		convertView=inflater.inflate(R.layout.addshop_item, null);
		ModifyShopViewHolder holder=new ModifyShopViewHolder(this);
		
		AppUtil.logInfo("addshopbean+"+position, vhs.size()+"");
		/** 商品颜色(color)*/
		holder.colorEdit=(EditText) convertView.findViewById(R.id.addshop_color_et);
		
		// Color and size use the same #eaeaea grey that is applied below to locked stock.
		holder.colorEdit.setBackgroundColor(Color.parseColor("#eaeaea"));
		
		// The literal text "null" counts as no value and leaves the field empty.
		if(!"null".equals(getItem(position).getColor())){
		   holder.colorEdit.setText(getItem(position).getColor());
		}
		
	    /** 商品尺码(size)*/
		holder.sizeEdit=(EditText) convertView.findViewById(R.id.addshop_size_et);
		holder.sizeEdit.setBackgroundColor(Color.parseColor("#eaeaea"));
		
		if(!"null".equals(getItem(position).getSize())){
		   holder.sizeEdit.setText(getItem(position).getSize());
		}
		
		/** 商品零售(price)*/
		holder.priceEdit=(EditText) convertView.findViewById(R.id.addshop_sale_et);
		
		if(!"null".equals(getItem(position).getReferencePrice())){
		   holder.priceEdit.setText(getItem(position).getReferencePrice());
		}
		
		/** 商品库存(count)*/
		holder.stockEdit=(EditText) convertView.findViewById(R.id.addshop_count_et);
		if(!"null".equals(getItem(position).getQty())){
		   holder.stockEdit.setText(getItem(position).getQty());
		}
		
		// Locks color and size for rows with a goods id. The unconditional lock further down
		// disables them for every row as well.
		if(getItem(position).getProductGoodsId()!=null){
			holder.colorEdit.setEnabled(false);
			holder.sizeEdit.setEnabled(false);
		}
		
		// Flag 1 locks and greys the stock field. Under the same flag the delete area is hidden
		// below.
		if(shopbean.getIsDistribution()==1){
			holder.stockEdit.setEnabled(false);
			holder.stockEdit.setBackgroundColor(Color.parseColor("#eaeaea"));
		}
	    if(vhs.size() <= position){
		   vhs.add(holder);
		}
		vhs.set(position, holder);
		
		//删除条目
		remveIv=(RelativeLayout) convertView.findViewById(R.id.addshop_remove_rl);
		// INVISIBLE rather than GONE keeps the delete area's space in the row layout.
		if(shopbean.getIsDistribution()==1){
			remveIv.setVisibility(View.INVISIBLE);
		}
		
		// Only flag 0 gets a delete listener. Any value other than 0 or 1 leaves the area visible,
		// with no listener set here.
		if(shopbean.getIsDistribution()==0){
			remveIv.setOnClickListener(new ModifyShopDeleteListener(this, position));
		}
		holder.colorEdit.setEnabled(false);
		holder.sizeEdit.setEnabled(false);
		// Hooks the retail price field to PriceTextWatcher through setPricePoint.
		setPricePoint(holder.priceEdit);
		return convertView;
	}	  
	
	/**
	 * @description :数据更新
	 **/
	public void setDateChange(ArrayList list){
		this.list = list;
		AppUtil.logInfo("更改后长度", this.list.size()+"");
		// Dropping the old holders stops getAllBody from reading rows of the replaced list until
		// they are bound again.
		vhs = new ArrayList();
		this.notifyDataSetChanged();
	}
}
