/*
 * Shows one chat conversation with the user named by the "userId" extra and sends the seller's
 * messages over the shared Myservice web socket. onCreate reads the extras, builds views and
 * listeners, registers a receiver for incoming-message broadcasts and loads the first history
 * page. Only after that load is canload set, which lets scrolling to the top fetch older pages.
 * currentList is the one conversation list shared by the send handler, both history callbacks and
 * the receiver; each change goes to the adapter through setDataChange and is followed by
 * setlistView. MyApplication.inChatScreen is true only while this screen is in front.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;

import com.google.gson.Gson;
import com.raltalia.MayiSeller.Adapter.MessageAdapter;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.ChatBean;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Service.Myservice;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.GlobalConsts;
import com.raltalia.MayiSeller.request.ChatHistoryCallback;
import com.raltalia.MayiSeller.request.ChatHistoryRequest;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends Activity {

	private RelativeLayout backRl;
	private TextView titleTv;
	ListView listView;
	EditText messageEt;
	private TextView commitTv;
	MessageAdapter adapter;
	/**
	 * History page counter: the first load passes a null page, and each scroll load sends ++count,
	 * so the first extra page requested is "2".
	 */
	int count=1;
	private Intent intent;
	String userId;
	/**
	 * Total record count as a string from the first history callback, parsed in onScroll; it stays
	 * null until that callback has run.
	 */
	String countRecord;
	ArrayList currentList = new ArrayList();
	/**
	 * Gate for paging: false before the first load, while a page request is in flight, and once
	 * all history is loaded.
	 */
	boolean canload=false;
	private RelativeLayout datailRl;
	private MyBroadcastReciver mybroadcastReciver;
	private String headUrl;

	private String nickName;

	private void setListeners() {
		datailRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent detailIntent = new Intent(MessageActivity.this, NewWebViewActivity.class);
				String url = "https://s.seller.example/user/chat_to_user.htm?userMixId=" + userId;
				detailIntent.putExtra("url", url);
				detailIntent.putExtra("title", "我的用户");
				detailIntent.putExtra("from", "message");
				AppUtil.logInfo("用户详情", url);
				startActivity(detailIntent);				
			}
		});
		commitTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String messageString = messageEt.getText().toString();
				// Empty input only shows a toast; nothing is added or sent.
				if (messageString.length() < 1) {
					AppUtil.showToast(MessageActivity.this, "请输入内容");
				} else {
					// When the socket is missing or not connected, a toast is shown and the typed
					// text stays in the box so it can be retried.
					if (Myservice.webSocket != null
							&& Myservice.webSocket.isConnected()) {
						if (Myservice.webSocket != null) {
							ChatBean cBean = new ChatBean();
							cBean.setSendUserKey(MyApplication.userInfo
									.getUserMixId());
							cBean.setReceiveUserKey(userId);
							cBean.setType("CHAT");
							cBean.setData(messageString);
							// Local time from the deprecated Date getters; only minutes and
							// seconds are zero-padded, so 9:05:07 becomes "9:05:07" and 14:03:09
							// becomes "14:03:09".
							Date date = new Date(System.currentTimeMillis());
							// yyyy-M-d H:mm:ss
							cBean.setSendDateTime((date.getYear() + 1900) + "-"
									+ (date.getMonth() + 1) + "-"
									+ date.getDate() + " " + date.getHours()
									+ ":"
									+ (date.getMinutes() > 9 ? date.getMinutes()
											: "0" + date.getMinutes())
									+ ":"
									+ (date.getSeconds() > 9 ? date
											.getSeconds() : "0"
											+ date.getSeconds()));
							// The message is echoed into the list before it is sent; no server
							// reply is awaited.
							currentList.add(cBean);
							adapter.setDataChange(currentList);
							setlistView();
							listView.setSelection(currentList.size() - 1);
							String messageJson = new Gson().toJson(cBean);
							Myservice.sendMessage(messageJson);
							messageEt.setText("");
						}
					} else {
						AppUtil.showToast(MessageActivity.this, "网络延迟，请稍候重试");
					}
				}
			}
		});
		backRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Paging checks run in order: no first load yet or a request in flight, fewer than
				// 20 records in total, or more messages held than the total.
				if(!canload){
					return ;
				}
				if(Integer.parseInt(countRecord)<20){
					return ;
				}
				if (firstVisibleItem == 0) {
					if(currentList.size()>Integer.parseInt(countRecord)){
						return ;
					}
					// Cleared before the request, because onScroll keeps firing while the top row
					// is visible and would otherwise start duplicate requests.
					canload = false ;
					new ChatHistoryRequest(MessageActivity.this)
							.submitChatHistory(userId, countRecord, (++count)
									+ "", null, new ChatHistoryCallback() {

								@Override
								public void isSuccess(boolean isSuccess,
										String count, ArrayList list) {
									// The older page goes in front of the current list. Selecting
									// resultCount keeps the previous first message in view: with
									// 30 held and 20 returned, the list grows to 50 and row 20 is
									// that old first message.
									int resultCount = list.size();
									ArrayList newcurrentList = new ArrayList();
									newcurrentList.addAll(list);
									newcurrentList.addAll(currentList);
									currentList = newcurrentList;
									adapter.setDataChange(currentList);
									setlistView();
									if(resultCount>0){
										listView.setSelection(resultCount);
										canload = true;
										// Here count is the callback's total, not the page field.
										// Once the list holds at least that many, a toast is shown
										// and paging stops.
										if(newcurrentList.size()>=Integer.parseInt(count)){
											AppUtil.showToast(MessageActivity.this,
													"没有更多历史记录了");
											canload=false;
										}
									}else{
										AppUtil.showToast(MessageActivity.this,
												"没有更多历史记录了");
										canload=false;
									}
								}
							});
				}
			}
		});
	}

	private void setViews() {
		titleTv =  (TextView) findViewById(R.id.message_title_tv);
		titleTv.setText(nickName);
		backRl = (RelativeLayout) findViewById(R.id.setshop_back_rl);
		listView = (ListView) findViewById(R.id.message_listview);
		messageEt = (EditText) findViewById(R.id.message_et);
		commitTv = (TextView) findViewById(R.id.message_commit_tv);
		adapter = new MessageAdapter(MessageActivity.this, currentList,
				listView,headUrl);
		listView.setAdapter(adapter);
		datailRl = (RelativeLayout) findViewById(R.id.message_detail_rl);
	}

	/**
	 * Measures every row with unspecified specs and sets the ListView height to their sum plus the
	 * dividers between rows. For example, three 100 px rows with 2 px dividers give 304.
	 */
	final void setlistView() {
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, listView);
			view.measure(0, 0);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		((ViewGroup.MarginLayoutParams) params).setMargins(0, 5, 0, 5);
		listView.setLayoutParams(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		intent = getIntent();
		// getExtras() is dereferenced directly, so the launching intent must carry extras;
		// MessageListActivity supplies headUrl, userId and nickName.
		headUrl=intent.getExtras().getString("headUrl");
		userId =intent.getExtras().getString("userId");
		nickName =intent.getExtras().getString("nickName");
		setViews();
		setListeners();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mayiSeller.action.receiveMessage");
		mybroadcastReciver = new MyBroadcastReciver();
		// Only broadcasts sent with GlobalConsts.MessagePermission reach this receiver; onDestroy
		// unregisters it.
		this.registerReceiver(mybroadcastReciver, filter, GlobalConsts.MessagePermission, null);
		MyApplication.inChatScreen = true;
		AppUtil.logInfo("是否在聊天界面", MyApplication.inChatScreen+"");
		new ChatHistoryRequest(MessageActivity.this).submitChatHistory(userId,
				null, null, null, new ChatHistoryCallback() {

					@Override
					public void isSuccess(boolean isSuccess, String count,
							ArrayList list) {
						// The first load replaces currentList outright with the returned list and
						// records the total used by paging.
						countRecord = count;
						currentList = list;
						adapter.setDataChange(currentList);
						setlistView();
						listView.setSelection(currentList.size() - 1);
						// 发送读取状态的消息
						ChatBean cBean = new ChatBean();
						cBean.setSendUserKey(MyApplication.userInfo
								.getUserMixId());
						cBean.setReceiveUserKey(userId);
						// A READ message to the other user marks the conversation as read once
						// history is shown.
						cBean.setType("READ");
						Myservice.sendMessage(new Gson().toJson(cBean));
						// Paging is enabled only now, after countRecord has been set.
						canload=true;
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mybroadcastReciver);
		// Stops the adapter's work when the screen is destroyed.
		adapter.quit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MyApplication.inChatScreen = false;
		AppUtil.logInfo("是否在聊天界面", MyApplication.inChatScreen+"");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// back in the open chat: messages come here again, not as notifications
		MyApplication.inChatScreen = true;
	}

	class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Turns the broadcast JSON into a ChatBean. The timestamp is this device's receive
			// time, not a time taken from the message.
			if (intent.getAction().equals("com.mayiSeller.action.receiveMessage")) {
				String message = intent.getStringExtra("message");
				try {
					JSONObject json = new JSONObject(message);
					ChatBean cBean = new ChatBean();
					cBean.setSendUserKey(json.getString("sendUserKey"));
					cBean.setReceiveUserKey(json.getString("receiveUserKey"));
					cBean.setType(json.getString("type"));
					Date date = new Date(System.currentTimeMillis());
					// yyyy-M-d H:mm:ss
					cBean.setSendDateTime((date.getYear() + 1900) + "-"
							+ (date.getMonth() + 1) + "-" + date.getDate() + " "
							+ date.getHours() + ":"
							+ (date.getMinutes() > 9 ? date.getMinutes()
									: "0" + date.getMinutes()) + ":"
							+ (date.getSeconds() > 9 ? date.getSeconds() : "0"
									+ date.getSeconds()));
					cBean.setData(json.getString("data"));
					// Only messages from the user of this chat are shown and acknowledged;
					// messages from anyone else are ignored here.
					if(cBean.getSendUserKey().equals(userId)){
						currentList.add(cBean);
						adapter.setDataChange(currentList);
						listView.setSelection(currentList.size());
						setlistView();
						// The read receipt swaps the incoming keys, so the original receiver
						// becomes the sender.
						ChatBean rBean = new ChatBean();
						rBean.setType("READ");
						rBean.setSendDateTime((date.getYear() + 1900) + "-"
								+ (date.getMonth() + 1) + "-" + date.getDate() + " "
								+ date.getHours() + ":"
								+ (date.getMinutes() > 9 ? date.getMinutes()
										: "0" + date.getMinutes()) + ":"
								+ (date.getSeconds() > 9 ? date.getSeconds() : "0"
										+ date.getSeconds()));
						rBean.setReceiveUserKey(json.getString("sendUserKey"));
						rBean.setSendUserKey(json.getString("receiveUserKey"));
						Myservice.sendMessage(new Gson().toJson(rBean));
					}
				} catch (JSONException e) {
					// A message with bad JSON or a missing key is dropped after the stack trace is
					// printed.
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no view consumes hides the soft keyboard. It returns false when nothing has
		// focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus == null) {
			return false;
		}
		return imm.hideSoftInputFromWindow(focus
				.getWindowToken(), 0);
	}

}
