/*
 * Lists the users the seller has chats with and opens MessageActivity for the row that is tapped.
 * The list is fetched in setViews, which onResume calls each time the screen returns, together
 * with setListeners and a new receiver registration; onPause unregisters that receiver. Every
 * reload, whether on resume, on pull-down or on a message broadcast, quits the previous adapter
 * and installs a fresh MessageListAdapter bound to the returned list. onCreate only inflates the
 * layout.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.sharesdk.analysis.MobclickAgent;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raltalia.MayiSeller.Adapter.MessageListAdapter;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.ChatUserBean;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.GlobalConsts;
import com.raltalia.MayiSeller.request.ChatUserListCallback;
import com.raltalia.MayiSeller.request.ChatUserListRequest;

import java.util.ArrayList;

public class MessageListActivity extends Activity {

	private RelativeLayout backRl;
	PullToRefreshListView refreshListView;
	MessageListAdapter adapter ;
	ListView listView  ;
	private RelativeLayout userRl;
	private MyBroadcastReciver mybroadcastReciver;
	
	private void setListeners() {
		userRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MessageListActivity.this, UserSearchActivity.class);
				startActivity(intent);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(MessageListActivity.this,MessageActivity.class);
				// The row is looked up by its id (arg3), not its position. The three extras set
				// here are the ones MessageActivity.onCreate reads.
				ChatUserBean item = adapter.getItem((int)arg3);
				intent.putExtra("userId",item.getSlaveUserKey());
				intent.putExtra("headUrl", item.getHeadPortraitUrl());
				intent.putExtra("nickName", item.getNickname());
				startActivity(intent);
			}
		});
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						
							new ChatUserListRequest(MessageListActivity.this).fetchUserList(new ChatUserListCallback() {
							
							@Override
							public void isSuccess(boolean isSuccess, ArrayList list) {
								// Only a successful fetch replaces the adapter; on failure the old
								// list stays.
								if(isSuccess){
									// the old list's image loader goes with it
									if (adapter != null) adapter.quit();
									adapter = new MessageListAdapter(MessageListActivity.this, list, listView);
									listView.setAdapter(adapter);
								}
								// The refresh indicator is ended whether or not the fetch
								// succeeded.
								new FinishRefresh().execute();	
							}
						});
						
					}
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						
					}

				});
		backRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void setViews() {
		userRl = (RelativeLayout) findViewById(R.id.messagelist_user_Rl);
		backRl = (RelativeLayout) findViewById(R.id.setshop_back_rl);
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		// Only pull-down is enabled, so onPullUpToRefresh is left empty.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		listView = refreshListView.getRefreshableView();
		 new ChatUserListRequest(MessageListActivity.this).fetchUserList(new ChatUserListCallback() {
			
			@Override
			public void isSuccess(boolean isSuccess, ArrayList list) {
				// the old list's image loader goes with it
				if (adapter != null) adapter.quit();
				adapter = new MessageListAdapter(MessageListActivity.this, list, listView);
				listView.setAdapter(adapter);
			}
		});
		 
		 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagelist);
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter is still null if no list load has finished yet.
		if (adapter != null) adapter.quit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the receiver registered in the matching onResume, so one registration is
		// active per resume.
		this.unregisterReceiver(mybroadcastReciver);
		MobclickAgent.onPause(this);
		MyApplication.inChatScreen = false;
		AppUtil.logInfo("是否在聊天界面", MyApplication.inChatScreen+"");
	}



	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Views and listeners are rebuilt and the list is refetched on every resume, not only the
		// first one.
		setViews();
		setListeners();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mayiSeller.action.receiveMessage");
		mybroadcastReciver = new MyBroadcastReciver();
		this.registerReceiver(mybroadcastReciver, filter, GlobalConsts.MessagePermission, null);
		// The shared flag is also true while this list is in front, and onPause clears it.
		MyApplication.inChatScreen = true;
		AppUtil.logInfo("是否在聊天界面", MyApplication.inChatScreen+"");
	}



	@Override
	protected void onStop() {
		super.onStop();
	}
	
	class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.mayiSeller.action.receiveMessage")) {
				String message = intent.getStringExtra("message");
				
				// Any incoming message triggers a full refetch of the user list rather than an
				// update to a single row.
				new ChatUserListRequest(MessageListActivity.this).fetchUserList(new ChatUserListCallback() {
					
					@Override
					public void isSuccess(boolean isSuccess, ArrayList list) {
						// the old list's image loader goes with it
						if (adapter != null) adapter.quit();
						adapter = new MessageListAdapter(MessageListActivity.this, list, listView);
						listView.setAdapter(adapter);
					}
				});
			}
		}
	}
	
	/**
	 * Does nothing in the background. Its onPostExecute calls onRefreshComplete on the UI thread
	 * after the fetch callback has returned.
	 */
	class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			refreshListView.onRefreshComplete();
		}
	}


}
