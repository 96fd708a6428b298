/*
 * Keeps a WebSocket link open from a started background service and turns incoming messages into
 * notifications. The socket, the queue of unsent messages, the application context and the
 * reconnect timer are static and shared with WebSocketListener, which handles socket events, and
 * ReconnectTask, which the timer runs. onStartCommand must run first, because it sets appContext
 * and application, which the connection, the timer and both helper classes read. sendMessage can
 * be called from anywhere; it either sends at once or queues the message until the listener's
 * onOpen replays the queue.
 */
package com.raltalia.MayiSeller.Service;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.SocketConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class Myservice extends Service {
    public static WebSocketConnection webSocket;
    /**
     * Filled by sendMessage while offline and drained by WebSocketListener.onOpen.
     */
    static ArrayList<String> pendingMessages = new ArrayList<String>();
    /**
     * Null until the first onStartCommand; ReconnectTask reads preferences through it.
     */
    public static Context appContext;
    MyApplication application;

    /**
     * At most one timer is kept: onStartCommand creates one only when this is null, and
     * ReconnectTask cancels and replaces it on a failed reconnect.
     */
    static Timer timer;
    
    @Override
    public IBinder onBind (Intent intent) {
        Log.v("MyService", "Service onBind");
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtil.logInfo("service启动", "onCreat");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("MyService", "Service onDestory");
        
        if (timer != null) {
			timer.cancel();
			// a later start makes a new timer
			timer = null;
		}
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.v("MyService", "Service onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.v("MyService", "Service onStartCommand");
        // Set before connecting because connectWebSocket uses appContext for its toast.
        appContext = getApplicationContext();
        application = (MyApplication) getApplication();
        // A new connection is made when no socket exists or webSocket.isConnected() returns false. Otherwise
        // repeated starts keep the existing socket.
        if (webSocket == null) {
            connectWebSocket(webSocket);
        } else if (!webSocket.isConnected()) {
            connectWebSocket(webSocket);
        }
        if(timer == null){
        	// reconnectPeriod is in seconds; startTimer converts it to milliseconds.
        	timer = startTimer(application.reconnectPeriod);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private NotificationManager notificationManager;

    final void showNotification(int iconId, String tickerText, Intent intent,
                                String title, String text) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Clearing all notifications and reusing id 0 keeps only the latest message on screen.
        notificationManager.cancelAll();
        Notification notification = new Notification(iconId, tickerText, System.currentTimeMillis());

        // FLAG_UPDATE_CURRENT makes an existing request-code-0 PendingIntent carry this intent's
        // extras.
        notification.setLatestEventInfo(this, title, text, PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notificationManager.notify(0, notification);
    }
    
    private void connectWebSocket(WebSocketConnection mWebSocket) {
        // Always replaces the static webSocket with a new instance before connecting. A thrown
        // WebSocketException is only printed.
        webSocket = new WebSocketConnection();
        try {
            String socketUrl = SocketConfig.socketUrl();
            AppUtil.logInfo("mWebSocket链接URL", socketUrl);
            AppUtil.showToastIfDebug(appContext, "mWebSocket链接URL:" + socketUrl);
            webSocket.connect(socketUrl, new WebSocketListener(this));
        } catch (WebSocketException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * While the socket is missing or webSocket.isConnected() is false, messages are queued in
     * pendingMessages so WebSocketListener.onOpen() can replay them.
     */
    public static void sendMessage(String message) {
    	if (webSocket != null && webSocket.isConnected()) {
            webSocket.sendTextMessage(message);
            AppUtil.logInfo("send Msg...", message);
        } else {
            pendingMessages.add(message);
        }
    }
    
    boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the package of the top activity in the most recent task with this app's
        // package; with no task listed the app is not in front.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return false;
        }
        String packageName = tasks.get(0).topActivity.getPackageName();
        return !TextUtils.isEmpty(packageName) && packageName.equals(getPackageName());
    }
    
    public Timer startTimer(int period){
    	Timer timer = new Timer();
    	// The first run waits one full period; with period 10 the task runs at 10000 ms and then
    	// every 10000 ms.
    	timer.schedule(new ReconnectTask(this), period * 1000, period * 1000);
    	return timer;
    }


}
