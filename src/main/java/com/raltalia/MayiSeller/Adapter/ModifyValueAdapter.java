/*
 * Lists editable spec rows, each an attribute name and value pair with a delete area bound to its
 * position. getView inflates a fresh row each time and stores that row's holder in vhs at its
 * position. getAllBody later copies the typed text from those holders into ModifyValueActivity's
 * static list. setDateChange swaps the backing list and clears vhs, and setlistView sizes the
 * ListView to show every row.
 */
package com.raltalia.MayiSeller.Adapter;

import android.content.Context;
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
import com.raltalia.MayiSeller.View.ModifyValueActivity;

import java.util.ArrayList;

/**
 * @description :商品编辑规格适配器
 **/
public class ModifyValueAdapter extends BaseAdapter {
	
	/**
	 * The holder for row i sits at index i and is replaced whenever that row is bound again.
	 */
	private ArrayList vhs;										//规格集合		
	private LayoutInflater inflater;
    private RelativeLayout remveIv;								// 删除按钮
	public ArrayList list;											
	private ListView listview;
	
	/**
	 * A null list becomes an empty one, so getCount never sees null.
	 */
	public ModifyValueAdapter(ArrayList list , Context context, ListView listview){
		inflater=LayoutInflater.from(context);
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
		// Sums the measured row heights plus the dividers. For example, three 100 px rows with a 2
		// px divider give 300 + 2 × 2 = 304. measure(0, 0) asks for each row's unconstrained size,
		// and every getView call here also refreshes vhs.
		int totalHeight = 0;
        for (int i = 0; i < this.getCount();  i++) {
            View listItem = this.getView(i, null, listview);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        // The cast below requires the ListView's params to be margin params; they get 10 px above
        // and below.
        params.height = totalHeight + (listview.getDividerHeight() * (this.getCount() - 1));
        ((ViewGroup.MarginLayoutParams) params).setMargins(0,10,0,10);
        listview.setLayoutParams(params);
	}
	 
	public ArrayList getAllBody(){
		//更新编辑状态下数据
		for( int i = 0; i < vhs.size(); i++){
			//更新编辑状态下数据
			ModifyValueViewHolder body = (ModifyValueViewHolder)vhs.get(i);
			// Writes into ModifyValueActivity.list, not this adapter's list, so that list needs at
			// least vhs.size() entries.
			ValueBean valueBean  = (ValueBean) ModifyValueActivity.list.get(i);
			valueBean.setAttrName(body.nameEdit.getText().toString());
			valueBean.setValueName(body.descEdit.getText().toString());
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
	 * A new row is inflated on every call and convertView is ignored, so each bound row owns its
	 * own EditTexts.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		//初始化视图
		convertView=inflater.inflate(R.layout.setvalue_item, null);
		ModifyValueViewHolder holder=new ModifyValueViewHolder(this);
		
		AppUtil.logInfo("ValueBean+"+position, vhs.size()+"");
		/** 规格属性(name)*/
		holder.nameEdit=(EditText) convertView.findViewById(R.id.setvalue_name_et);
		// The literal text "null" counts as no value and leaves the field empty.
		if(!"null".equals(getItem(position).getAttrName())){
		   holder.nameEdit.setText(getItem(position).getAttrName());
		}
		
	    /** 规格值(value)*/
		holder.descEdit=(EditText) convertView.findViewById(R.id.setvalue_Description_et);
		if(!"null".equals(getItem(position).getValueName())){
		   holder.descEdit.setText(getItem(position).getValueName());
		}
		
	    // Appending and then setting keeps one holder per position when rows are bound from 0
	    // upward. For example, with size 2 and position 2, the holder is appended and then the
	    // same slot is overwritten.
	    if(vhs.size() <= position){
		   vhs.add(holder);
		}
		vhs.set(position, holder);
		
		//删除条目
		remveIv=(RelativeLayout) convertView.findViewById(R.id.setvalue_remove_rl);
		remveIv.setOnClickListener(new ModifyValueDeleteListener(this, position));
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
