/*
 * Home screen. Without a session it hands over to LoginActivity and finishes; otherwise it sets up
 * the drawer and the message button and starts Myservice. On every resume it rebuilds the icon
 * grid from the saved icon selection, keeping only the selected icons, then asks HomeLoadRequest
 * for the home data and passes three of its flags to the adapter for badges. The selection is a
 * Base64, Java-serialized HomeIconArrayBean stored in the prefs under the user id, or else the
 * app-wide default.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.sharesdk.analysis.MobclickAgent;

import com.raltalia.MayiSeller.Adapter.HomeGvAdapter;
import com.raltalia.MayiSeller.Adapter.MainDrawerAdapter;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.HomeIconArrayBean;
import com.raltalia.MayiSeller.Bean.HomeIconBean;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Service.Myservice;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.request.HomeCallback;
import com.raltalia.MayiSeller.request.HomeLoadRequest;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * 首页: the grid of the chosen icons with their badges, and the side drawer.
 */
public class NewHome extends Activity {

	/**
	 * Static, so it holds the drawer of the home screen created most recently.
	 */
	public static DrawerLayout drawerlayout;
	private RelativeLayout menuRl, messageRl;
	private GridView mainGridView;
	private HomeGvAdapter gvAdapter;

	private void setViews() {
		drawerlayout = (DrawerLayout) findViewById(R.id.newhome_drawerlayout);
		menuRl = (RelativeLayout) findViewById(R.id.newhome_menu_rl);
		messageRl = (RelativeLayout) findViewById(R.id.newhome_message_rl);
		mainGridView = (GridView) findViewById(R.id.newhome_gv);
		ListView drawerLv = (ListView) findViewById(R.id.newhome_drawer_lv);
		drawerLv.setAdapter(new MainDrawerAdapter(this));
	}

	private void setListeners() {
		menuRl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				drawerlayout.openDrawer(Gravity.LEFT);
			}
		});
		messageRl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(NewHome.this, MessageListActivity.class));
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null or empty session counts as logged out; the layout is never set on this path.
		if (MyApplication.sessionId == null || MyApplication.sessionId.length() == 0) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.newhome);
		setViews();
		setListeners();
		startService(new Intent(this, Myservice.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// onResume still runs after the login redirect in onCreate; isFinishing stops it before
		// the unset views are used.
		if (isFinishing()) {
			return;
		}
		// the icons chosen in HomeSelActivity, which only shows the selected ones
		ArrayList list = new ArrayList();
		for (Object o : readIconSel().getHomeIconlist()) {
			if (((HomeIconBean) o).isSelect()) {
				list.add(o);
			}
		}
		// The adapter is rebuilt on every resume, so changes made in HomeSelActivity appear on
		// return.
		gvAdapter = new HomeGvAdapter(this, list, false, false, false);
		mainGridView.setAdapter(gvAdapter);
		new HomeLoadRequest(this).loadHome(MyApplication.sessionId, new HomeCallback() {
			public void homeloadSuccess(boolean isSuccess, String goodsNum, String orderNum,
					boolean isUnShipment, boolean hasQuestionOrder, boolean hasUnAnswered, boolean hasReceive) {
				if (isSuccess) {
					// Only the unshipped, unanswered and received flags are used; the counts and
					// the question-order flag are not used here.
					gvAdapter.dataChange(isUnShipment, hasUnAnswered, hasReceive);
				}
			}
		});
	}

	/**
	 * prefs "icon:"+userId as HomeSelActivity saves them, else MyApplication.homeIconArray
	 */
	private HomeIconArrayBean readIconSel() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The key is "icon:" plus the user id, so each account keeps its own selection.
		String redString = pref.getString("icon:" + MyApplication.userInfo.getUserId(), null);
		if (redString != null) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
						Base64.decode(redString.getBytes(), Base64.DEFAULT)));
				HomeIconArrayBean bean = (HomeIconArrayBean) in.readObject();
				in.close();
				return bean;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Default used when nothing is saved for this user or the saved value could not be read.
		return MyApplication.homeIconArray;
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
