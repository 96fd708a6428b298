/*
 * Lists a product's attribute rows (name and value) for editing and keeps each bound row's holder
 * in vhs by position. getAllBody copies the typed text back into ModifyValueActivity.list.
 * DistributionValueDeleteListener calls it before removing a row, then resets the data through
 * setDateChange and resizes the ListView with setlistView. When ModifyCommodityActivity.shopbean
 * marks the product as distribution goods, rows are read-only and cannot be removed.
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

import com.raltalia.MayiSeller.Bean.ValueBean;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.View.ModifyCommodityActivity;
import com.raltalia.MayiSeller.View.ModifyValueActivity;

import java.util.ArrayList;

/**
 * @description :商品编辑规格适配器(分销商品不可编辑)
 **/
public class DistributionValueAdapter extends BaseAdapter {
	
	private ArrayList vhs;										//规格集合		
	private LayoutInflater inflater;
    /**
     * Holds only the remove area of the most recently bound row, since each getView call
     * overwrites it.
     */
    private RelativeLayout remveIv;								// 删除按钮
	public ArrayList list;											
	private ListView listview;
	
	public DistributionValueAdapter(ArrayList list , Context context, ListView listview){
		inflater=LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if (list != null){
        	this.list = list;
        }else{
        	this.list = new ArrayList();
        }
        this.listview = listview;
        //初始化规格
        vhs = new ArrayList();
	}
	
	
	/**
	 * @description :ListView高度设置
	 **/
	final void setlistView(){
		// Adds each row's measured height and the dividers between rows. For example, 4 rows of 80
		// px with a 1 px divider give 320 + 3 = 323 px. These getView calls replace the holders in
		// vhs with the measuring views.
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
	 
	/**
	 * Writes each bound row's name and value text back into the static ModifyValueActivity.list by
	 * index and returns it. That list needs at least vhs.size() entries.
	 */
	public ArrayList getAllBody(){
		//更新编辑状态下数据
		for( int i = 0; i < vhs.size(); i++){
			//更新编辑状态下数据
			DistributionValueViewHolder body = (DistributionValueViewHolder)vhs.get(i);
			// Rows are matched to beans by index alone, so ModifyValueActivity.list must be in the
			// same order as the list the rows were bound from.
			ValueBean valueBean  = (ValueBean) ModifyValueActivity.list.get(i);
			valueBean.setAttrName(body.nameEdit.getText().toString());
			valueBean.setValueName(body.descEdit.getText().toString());
			// The set stores the same bean again, because the setters above have already changed
			// it in place.
			ModifyValueActivity.list.set(i, valueBean);
		}
		return ModifyValueActivity.list;
	}
	
	public int getCount() {
		return list.size();
	}

	public ValueBean getItem(int position) {
		return (ValueBean) list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is never reused. Each call inflates a fresh row, so nothing set below for
	 * distribution goods has to be undone.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		//初始化视图
		convertView=inflater.inflate(R.layout.setvalue_item, null);
		DistributionValueViewHolder holder=new DistributionValueViewHolder(this);
		
		AppUtil.logInfo("ValueBean+"+position, vhs.size()+"");
		/** 规格属性(name)*/
		holder.nameEdit=(EditText) convertView.findViewById(R.id.setvalue_name_et);
		// A stored string "null" is shown as an empty field.
		if(!"null".equals(getItem(position).getAttrName())){
		   holder.nameEdit.setText(getItem(position).getAttrName());
		}
		
	    /** 规格值(value)*/
		holder.descEdit=(EditText) convertView.findViewById(R.id.setvalue_Description_et);
		if(!"null".equals(getItem(position).getValueName())){
		   holder.descEdit.setText(getItem(position).getValueName());
		}
		
	    // Holders are kept by position. Binding must reach each position in order, or set throws
	    // past the end.
	    if(vhs.size() <= position){
		   vhs.add(holder);
		}
		vhs.set(position, holder);
		
		//删除条目
		remveIv=(RelativeLayout) convertView.findViewById(R.id.setvalue_remove_rl);
		
		// For distribution goods the remove area is GONE, and both fields are disabled and filled
		// with the shared grey. The listener below is still attached, but a GONE view takes no
		// clicks.
		if(ModifyCommodityActivity.shopbean.getIsDistribution()==1){
			remveIv.setVisibility(View.GONE);
			holder.nameEdit.setEnabled(false);
			holder.descEdit.setEnabled(false);
			
			holder.nameEdit.setBackgroundColor(Color.parseColor("#eaeaea"));
			holder.descEdit.setBackgroundColor(Color.parseColor("#eaeaea"));
		}
		// The listener keeps this row's position. After a removal, setDateChange rebinds every
		// row, so the positions stay current.
		remveIv.setOnClickListener(new DistributionValueDeleteListener(this, position));
		
		return convertView;
	}	  
	
	/**
	 * @description :数据更新
	 **/
	public void setDateChange(ArrayList list){
		this.list = list;
		AppUtil.logInfo("更改后长度", this.list.size()+"");
		// Clears holders so getAllBody does not read rows that no longer exist.
		vhs = new ArrayList();
		this.notifyDataSetChanged();
	}
}
