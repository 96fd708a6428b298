/*
 * Lets the user toggle which home icons are selected and saves that choice for the current user.
 * onCreate reads the saved per-user list first (or a cloned default), because setViews hands that
 * same list to the grid adapter. Taps flip each item's isSelect flag and swap its cell image in
 * place. The commit button serializes the list into a Base64 string in the default
 * SharedPreferences and closes the screen.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;

import com.raltalia.MayiSeller.Adapter.HomeSelGvAdapter;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.HomeIconArrayBean;
import com.raltalia.MayiSeller.Bean.HomeIconBean;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class HomeSelActivity extends Activity {
	
	private RelativeLayout backRl,commit;
	private GridView mainGridView;
	private HomeSelGvAdapter gvAdapter;
	/**
	 * Holds HomeIconBean items; the adapter and the tap handler share this one list object, so
	 * commit saves exactly what the taps changed.
	 */
	ArrayList   list;
	SharedPreferences pref;
	
	private void setListeners(){
		backRl.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
		mainGridView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				TextView mTag = (TextView) v.findViewById(R.id.homesel_tv);
				ImageView mImage = (ImageView) v.findViewById(R.id.homesel_iv);
				Bitmap btm;
				// position indexes list directly, which works because the adapter was built from
				// this same list; the cell image is swapped directly rather than through the
				// adapter.
				if(!((HomeIconBean) list.get(position)).isSelect()){
					AppUtil.logInfo("点击", position+"");
					btm = BitmapFactory.decodeResource(getResources(), R.drawable.home_selitem2);    
					mImage.setImageBitmap(btm);
					((HomeIconBean) list.get(position)).setSelect(true);
				}else{
					btm = BitmapFactory.decodeResource(getResources(), R.drawable.home_selitem);    
					mImage.setImageBitmap(btm);
					((HomeIconBean) list.get(position)).setSelect(false);
				}
			}
			
		});
		commit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Wrapped in HomeIconArrayBean because readIconSel casts the stored object back to
				// that type; if the bean's class changes, older saved strings fail to read and the
				// defaults are used instead.
				HomeIconArrayBean bean = new HomeIconArrayBean();
				bean.setHomeIconlist(list);
				//序列化后存入本地
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				  ObjectOutputStream objectStream = null;
				  String str = null;
				    try {
				      objectStream = new ObjectOutputStream(outputStream);
				      objectStream.writeObject(bean);
				      // Base64 turns the serialized bytes into text so they can be kept as a
				      // String preference.
				      str = new String(Base64.encode(outputStream.toByteArray(), Base64.DEFAULT));
				      objectStream.close();
				    } catch (IOException e1) {
				      e1.printStackTrace();
				    }
				 pref = PreferenceManager.getDefaultSharedPreferences(HomeSelActivity.this);
				 pref.edit().remove("icon:"+MyApplication.userInfo.getUserId());
				 // The key is "icon:" plus the user id, so each user has their own selection;
				 // commit() writes synchronously before finish closes the screen.
				 pref.edit().putString("icon:"+MyApplication.userInfo.getUserId(), String.valueOf(str)).commit();
			     AppUtil.logInfo("icon:"+MyApplication.userInfo.getUserId(), String.valueOf(str));
				finish();
			}
			
		});
	}
	private void setViews(){
		backRl = (RelativeLayout) this.findViewById(R.id.homesel_back_rl);
		commit = (RelativeLayout) this.findViewById(R.id.homesel_commit_rl);
		mainGridView = (GridView) this.findViewById(R.id.homesel_gv);
		// Needs list already loaded, which is why onCreate reads it before calling setViews.
		gvAdapter = new HomeSelGvAdapter(this, list);
		mainGridView.setAdapter(gvAdapter);
		// A transparent selector keeps the grid's default press highlight from covering the
		// swapped image.
		mainGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home_select);
		// readIconSel never returns null, so list is always set here.
		list = readIconSel(MyApplication.userInfo.getUserId()).getHomeIconlist();
		this.setViews();
		this.setListeners();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		HttpUtil.reset();
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * The key is built from MyApplication.userInfo's id, which is the same value onCreate passes
	 * in as userId.
	 */
	public HomeIconArrayBean readIconSel(String userId){
		HomeIconArrayBean homeIconArray = null;
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		String redString = pref.getString("icon:"+MyApplication.userInfo.getUserId(), null);
		   ByteArrayInputStream byteStream;
		if(redString != null){
			 byteStream = new ByteArrayInputStream(Base64.decode(redString.toString().getBytes(), Base64.DEFAULT));
		    ObjectInputStream inputStream = null;
			try {
				inputStream = new ObjectInputStream(byteStream);
					homeIconArray = (HomeIconArrayBean) inputStream.readObject();
					inputStream.close();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (homeIconArray == null) {
			// nothing saved, or the saved choice can't be read: the defaults
			// a copy: the taps edit it, and only 完成 may change the home grid
			homeIconArray = new HomeIconArrayBean();
			homeIconArray.setHomeIconlist(new ArrayList());
			for (Object icon : MyApplication.homeIconArray.getHomeIconlist()) {
				homeIconArray.getHomeIconlist().add(((HomeIconBean) icon).clone());
			}
		}
		  return homeIconArray;
	}
}
