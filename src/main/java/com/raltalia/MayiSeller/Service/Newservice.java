/*
 * Keeps one static chat WebSocket connection, rebuilt on every start command. Incoming JSON text
 * is parsed into a ChatBean. If the app's task is on top, the raw payload is broadcast under a
 * permission; otherwise a status-bar notification opens the message list. Outgoing text goes
 * through the static sendMessage, which queues messages while disconnected; the queue is flushed
 * when the connection opens. A timer, scheduled in seconds from MyApplication.reconnectPeriod,
 * reconnects while a sessionId is stored. Each failed reconnect lengthens the period by 10
 * seconds, and a success resets it.
 */
package com.raltalia.MayiSeller.Service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.ChatBean;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.GlobalConsts;
import com.raltalia.MayiSeller.Util.SocketConfig;
import com.raltalia.MayiSeller.View.MessageActivity;
import com.raltalia.MayiSeller.View.MessageListActivity;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketMessage;
import de.tavendo.autobahn.WebSocketOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Newservice extends Service {

	private static final String TAG = "MyService";
	private MyApplication mayiApp;
	private NotificationManager mNotificationManager;
	private WebSocketOptions websocketoption;
	/**
	 * Static and shared by sendMessage and the onOpen handler. It holds the texts given while no
	 * connection was open, in the order they arrived.
	 */
	private static ArrayList<String> senddelayList = new ArrayList<String>();
	
	/**
	 * Set in onStartCommand and read by the message handler, the timer task and isTopActivity. It
	 * is null until the service has been started at least once.
	 */
	public static Context allContext;
	private static final String SYSTEM_TYPE = "SYSTEM";
	private static final String PUSH_TYPE = "PUSH";
	private static final String CHAT_TYPE = "CHAT";
	/**
	 * Static, so it outlives a service instance. onStartCommand creates it only when it is null,
	 * and onDestroy and the failed-reconnect path replace or clear it.
	 */
	private static Timer checkConnectionTimer;
	
	/**
	 * Public and static so that sendMessage and other classes can reach the connection without
	 * binding to the service.
	 */
	public static WebSocketConnection mWebSocket;
	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "Service onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		AppUtil.logInfo("service启动", "onCreat");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "Service onStartCommand");
		allContext = this.getApplicationContext();
		mayiApp = (MyApplication) getApplication();
		// Both branches end in initWebSocket, which always assigns a new connection to mWebSocket.
		// The else branch disconnects the old connection first so that it is not left open beside
		// the new one.
		if(mWebSocket == null){
			initWebSocket(mWebSocket);
		}else{
			mWebSocket.disconnect();
			initWebSocket(mWebSocket);
		}
		//定时检查连接
		if(checkConnectionTimer == null)
			checkConnectionTimer = getTimer(mayiApp.reconnectPeriod);
		
		// Returns the start mode chosen by the base Service implementation.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.v(TAG, "Service onStart");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "Service onDestory");
		if(checkConnectionTimer != null ){
			checkConnectionTimer.cancel();
			// a later start makes a new timer
			checkConnectionTimer = null;
		}
	}
	
	//t:timeTask循环时间
	public Timer getTimer(int t){
		// t is in seconds. For example, t = 20 gives a first check after 20000 ms and then one
		// every 20000 ms.
		Timer timer = new Timer();
		timer.schedule(new checkConnectionAction(), t*1000, t*1000);
		
		return timer;
	}
	
	
	/**
	 * Always replaces the static mWebSocket with a new connection. connect returns before the
	 * socket opens, and the handler's callbacks run later as the connection state changes.
	 */
	private void initWebSocket(WebSocketConnection mWebSocketConnection){
		//新建一个websocket连接
		
		mWebSocket = new WebSocketConnection();
		//连接url
		try {
			String socketUrl = SocketConfig.socketUrl();
			AppUtil.logInfo("mWebSocket链接URL", socketUrl);
			mWebSocket.connect(socketUrl, new WebSocket.ConnectionHandler() {
				
				@Override
				public void onOpen() {
					//立即发送缓存的消息
					AppUtil.logInfo("mWebSocket", "connect start...");
					// The list is copied and cleared before sending. If the link drops mid-flush,
					// sendMessage appends to senddelayList, and appending while iterating that
					// same list would throw ConcurrentModificationException.
					ArrayList<String> pending = new ArrayList<String>(senddelayList);
					senddelayList.clear();
					for(String e: pending){
						sendMessage(e);
					}
				}
				
				@Override
				public void onClose(int code, String reason) {
					AppUtil.logInfo("mWebSocket", "connect close...");
					AppUtil.logInfo("mWebSocket", reason);
				}

				@Override
				public void onTextMessage(String payload) {
					
					// The bean is created before parsing. If a key is missing, getString throws
					// and the remaining fields stay null. Such a message is logged but fails the
					// data checks below, so it is neither broadcast nor notified.
					ChatBean bean = new ChatBean();					
					try {
						
						JSONObject jo = new JSONObject(payload);
						bean.setSendUserKey(jo.getString("sendUserKey"));
						bean.setReceiveUserKey(jo.getString("receiveUserKey"));
						bean.setType(jo.getString("type"));
						bean.setSendDateTime(jo.getString("sendDateTime"));
						bean.setData(jo.getString("data"));
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					AppUtil.logInfo("收到消息", payload);
						//前台运行的
						if(isRunningForeground(allContext)){
							// Requires data to be non-null, non-empty, and not the text "null",
							// which is what getString returns for a JSON null value.
							if(bean.getData() != null && bean.getData().length() > 0 && !("null".equals(bean.getData()))){
								Intent intent = new Intent();  
								intent.setAction(GlobalConsts.ReceiveMessageAaction);  
								intent.putExtra("message", payload);
								// Broadcasts the raw payload, not the parsed bean. Only receivers
								// holding MessagePermission get it.
								allContext.sendBroadcast(intent, GlobalConsts.MessagePermission);
								
							}
						}else{
							// Same data filter as the foreground branch. Here the bean's data
							// becomes the notification title and its sendDateTime becomes the
							// body.
							if(bean.getData() != null && bean.getData().length() > 0 && !("null".equals(bean.getData())))
								
								{
								//实例化intent
								Intent intent = new Intent(allContext,MessageListActivity.class);
								
								//设置icon
								int icon = R.drawable.icon;
								//创建通知
								notifyHead(icon, "掌上小店", intent, bean.getData(), bean.getSendDateTime());
								
							}
						}
					
				}
				
				@Override
				public void onRawTextMessage(byte[] payload) {
					
				}
				
				@Override
				public void onBinaryMessage(byte[] payload) {
					
				}
			});
		} catch (WebSocketException e) {
			
			e.printStackTrace();
		}
	}
	
	private void pushMessageToHead(WebSocketMessage.Message msg){
		Intent intent = new Intent(allContext,MessageActivity.class);
		
		Bundle mBundle = new Bundle();
		
	}
	
	/**
	 * showContent is the ticker text. title and content fill the expanded notification.
	 */
	private void notifyHead(int icon ,String showContent, Intent intent ,String title,String content){
		if(mNotificationManager == null){
			mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		// Cancelling everything and then always posting with id 0 means only the newest chat
		// notification is shown.
		mNotificationManager.cancelAll();
		
		long when = System.currentTimeMillis();
		
		//实例化通知栏
		Notification notification = new Notification(icon,showContent,when);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with those of the latest intent.
		PendingIntent contentIntent = PendingIntent.getActivity(Newservice.this, 0, intent,
		        PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(Newservice.this, title, content, contentIntent);
		
		notification.defaults |= Notification.DEFAULT_SOUND;

		notification.defaults |= Notification.DEFAULT_VIBRATE;
		  
		mNotificationManager.notify(0, notification);
	}
	
	/**
	 * Runs on the Timer's own thread, not the main thread. It reads allContext, mWebSocket and
	 * mayiApp, all of which onStartCommand must have set.
	 */
	class checkConnectionAction extends TimerTask{
		private SharedPreferences pref;
		private String session;
		
			public void run() {
				pref = PreferenceManager.getDefaultSharedPreferences(allContext);
				session = pref.getString("sessionId", null);
				
				
				// Reconnects only while a "sessionId" string is saved in the default shared
				// preferences.
				if(session != null){
					if(mWebSocket.isConnected() == false){

						AppUtil.logInfo("InteractiveService", "WebSocket 重连");
						
						// On failure, the current timer is cancelled from inside its own task, so
						// this run finishes but no further runs happen. A new timer starts with a
						// 10-second longer period: for example 30 becomes 40, then 50 after
						// another failure.
						if(mWebSocket.reconnect()){
							mayiApp.resetReconnectPeriod();
						}else{
							checkConnectionTimer.cancel();
							mayiApp.reconnectPeriod = mayiApp.reconnectPeriod +10;
							checkConnectionTimer = getTimer(mayiApp.reconnectPeriod);
						}
						
					}
				}
				
			}
		}
	
	/**
	 * Sends at once when connected; otherwise the text waits in senddelayList until the next
	 * onOpen. Nothing bounds that list's size.
	 */
	public static void sendMessage(String text){
		if(mWebSocket != null && mWebSocket.isConnected()){
			mWebSocket.sendTextMessage(text);
			AppUtil.logInfo("send Msg...", text);
		}else{
			senddelayList.add(text);
		}
	}
	/**
	 * getRunningTasks(1) returns at most the top task. The result is true only when that task's
	 * top activity has this app's package name.
	 */
	protected static boolean isTopActivity(Activity activity ){
		 String packageName =allContext.getPackageName();  
	        // 获取android的activity管理的类 ActivityManager  
	        ActivityManager mActivityManager = (android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);  
	          
	        // 获取正在运行的的任务 概率上讲，任务栈的顶端就是当前的activity     
	        List<ActivityManager.RunningTaskInfo> tasksInfo = mActivityManager.getRunningTasks(1);  
	        if (tasksInfo.size() > 0) {  
	            System.out.println("---------------包名-----------"  
	                    + tasksInfo.get(0).topActivity.getPackageName());  
	            // 获取到的栈顶的activity的包名，
	            // 与自己的包名比较，如果包名是一样，则说明当前activity属于栈的最顶层，否则不是最顶层   
	            if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {  
	                return true;  
	            }

	        }
	        return false;  
	}
	/**
	 * Decides, for each incoming message, between broadcasting it and posting a notification. An
	 * empty task list counts as background.
	 */
	private boolean isRunningForeground(Context context) {  
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return false;
        }
        ComponentName cn = tasks.get(0).topActivity;  
        String currentPackageName = cn.getPackageName();  
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {  
                return true;  
        }  
        return false;  
	}
	
	
	public static void sendError(Throwable ex){
	}
}
