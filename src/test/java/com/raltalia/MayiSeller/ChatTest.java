/*
 * Exercises the seller app's chat end to end against the backend replacement. A seller is created
 * and logged in, Myservice opens its web socket, and admin calls play the buyer's side. Each test
 * then checks what the server recorded in its state, or what the app shows and notifies. The
 * static seller field links the helpers: loginAndConnect sets it, and sent reads it. Every test
 * ends by clearing the shared static socket.
 */
package com.raltalia.MayiSeller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.raltalia.MayiSeller.Adapter.MessageAdapter;
import com.google.gson.Gson;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.ChatBean;
import com.raltalia.MayiSeller.Service.Myservice;
import com.raltalia.MayiSeller.View.MessageActivity;
import com.raltalia.MayiSeller.View.MessageListActivity;
import com.raltalia.MayiSeller.crash.CrashHandler;
import com.raltalia.MayiSeller.request.LogResultListener;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class ChatTest {

	/** A new seller each time: the socket connects as the seller logged in last. */
	static String seller;

	static String loginAndConnect() throws Exception {
		seller = Backend.newSeller("");
		Backend.login(seller);
		connect();
		// Returns the userMixId of a new buyer, which the tests use as the chat partner and as the
		// receiveUserKey that sent filters on.
		return Backend.admin("buyer?nickname=Bea").getString("userMixId");
	}

	/** Starts the service as NewHome does; returns once the socket has opened and said so. */
	static void connect() throws Exception {
		Robolectric.buildService(Myservice.class).create().startCommand(0, 0);
		// A non-null webSocket is not enough; the wait holds until isConnected reports true.
		Backend.settle(() -> Myservice.webSocket != null && Myservice.webSocket.isConnected());
		// The pause and the extra idle let whatever the opening posts to the main looper run
		// before the test goes on.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void disconnect() throws Exception {
		Myservice.webSocket.disconnect();
		// Waits until the socket reports closed, so a following send or connect sees it down.
		Backend.settle(() -> !Myservice.webSocket.isConnected());
	}

	/** What the seller's messages to buyer on the server say. */
	static String sent(String buyer) {
		// Admin failures become an AssertionError because a BooleanSupplier cannot throw checked
		// exceptions.
		try {
			JSONArray m = Backend.admin("state?seller=" + seller).getJSONArray("messages");
			String out = "";
			// Joins the data of every message to this buyer in server order, so "queued" then
			// "after" reads as "queuedafter".
			for (int i = 0; i < m.length(); i++)
				if (m.getJSONObject(i).getString("receiveUserKey").equals(buyer))
					out += m.getJSONObject(i).getString("data");
			return out;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static ActivityController<MessageActivity> chat(String buyer) {
		Intent i = new Intent().putExtra("userId", buyer).putExtra("headUrl", "").putExtra("nickName", "Bea");
		return Robolectric.buildActivity(MessageActivity.class, i).setup();
	}

	static MessageAdapter shown(MessageActivity a) {
		return (MessageAdapter) ((ListView) a.findViewById(R.id.message_listview)).getAdapter();
	}

	@After
	public void closeSocket() {
		// Runs after every test so an open socket cannot carry over; clearing the static makes the
		// next connect wait for a new one.
		if (Myservice.webSocket != null)
			Myservice.webSocket.disconnect();
		Myservice.webSocket = null;
	}

	@Test
	public void messageSentReachesTheServerAndTheBuyersReplyComesIntoTheOpenChat() throws Exception {
		String buyer = loginAndConnect();
		ActivityController<MessageActivity> c = chat(buyer);
		MessageActivity a = c.get();
		Backend.settle(() -> !ShadowDialog.getLatestDialog().isShowing()); // the history is in
		((EditText) a.findViewById(R.id.message_et)).setText("hello Bea");
		a.findViewById(R.id.message_commit_tv).performClick();
		Backend.settle(() -> sent(buyer).contains("hello Bea"));

		c.pause().resume(); // back to the open chat
		// Makes the shadow ActivityManager report MessageActivity as the top task, as it is with
		// the chat open.
		foreground(MessageActivity.class);
		String other = Backend.admin("buyer?nickname=Cal").getString("userMixId");
		Backend.admin("chat?from=" + other + "&to=" + seller + "&text=not+for+Bea"); // stays out of Bea's chat
		assertEquals(1, Backend.admin("chat?from=" + buyer + "&to=" + seller + "&text=hi+there").getInt("delivered"));
		// Two rows are the seller's hello and Bea's reply; Cal's message would have made a third,
		// so getItem(1) is the reply.
		Backend.settle(() -> shown(a).getCount() == 2);
		assertEquals("hi there", shown(a).getItem(1).getData());
	}

	@Test
	public void aMessageQueuedOfflineGoesOutOnceTheSocketOpens() throws Exception {
		String buyer = loginAndConnect();
		// With the socket closed, sendMessage has to hold the message until the next connect.
		disconnect();
		ChatBean m = new ChatBean();
		m.setType("CHAT");
		m.setSendUserKey(MyApplication.userInfo.getUserMixId());
		m.setReceiveUserKey(buyer);
		m.setData("queued");
		Myservice.sendMessage(new Gson().toJson(m));
		connect();
		// equals, not contains, shows the queued message went out exactly once.
		Backend.settle(() -> sent(buyer).equals("queued"));
		disconnect();
		connect(); // a second opening sends nothing again
		m.setData("after");
		Myservice.sendMessage(new Gson().toJson(m));
		Backend.settle(() -> sent(buyer).endsWith("after"));
		// Only one copy of "queued" before "after" proves the second connect resent nothing.
		assertEquals("queuedafter", sent(buyer));
	}

	/** The system's task list names the app's screen cls as the top activity. */
	static void foreground(Class<?> cls) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, cls);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
	}

	@Test
	public void withTheChatClosedAMessageBecomesANotification() throws Exception {
		String buyer = loginAndConnect();
		// The chat screen is taken all the way to destruction, so no open chat can take the
		// message.
		chat(buyer).pause().stop().destroy();
		foreground(MessageListActivity.class);
		Backend.admin("chat?from=" + buyer + "&to=" + seller + "&text=are+you+there");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Backend.settle(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("are you there", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The notification opens the message list, not the chat itself.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MessageListActivity.class.getName(), open.getComponent().getClassName());

		// a system that lists no task for the app: not in front, so a notification too
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(List.of());
		Backend.admin("chat?from=" + buyer + "&to=" + seller + "&text=still+there");
		// Still one notification after the second message, now titled with it, so the new one
		// replaces the first instead of adding to it.
		Backend.settle(() -> shadowOf(nm).getAllNotifications().size() == 1 && "still there".equals(
				shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString()));
	}

	@Test
	public void userListAndHistoryShowTheServersData() throws Exception {
		String phone = Backend.newSeller("");
		String buyer = Backend.admin("buyer?nickname=Cid").getString("userMixId");
		// The messages exist before login, so the list and the history can only come from the
		// server.
		Backend.admin("chat?from=" + buyer + "&to=" + phone + "&text=first");
		Backend.admin("chat?from=" + buyer + "&to=" + phone + "&text=second");
		Backend.login(phone);
		MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		ListView users = list.findViewById(R.id.pull_refresh_listview).findViewById(android.R.id.list);
		// The pull-to-refresh list has header views, so a count above the header count means at
		// least one user row has loaded.
		Backend.settle(() -> users.getAdapter() != null && users.getAdapter().getCount() > users.getHeaderViewsCount());
		int row = users.getHeaderViewsCount();
		// The first real row sits at the position equal to the header count.
		users.performItemClick(null, row, users.getAdapter().getItemId(row));
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(buyer + " Cid", open.getStringExtra("userId") + " " + open.getStringExtra("nickName"));

		MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		Backend.settle(() -> shown(chat).getCount() == 2);
		assertEquals("first second", shown(chat).getItem(0).getData() + " " + shown(chat).getItem(1).getData());
	}

	@Test
	public void crashLogIsSentAndDeletedAtTheNextStart() throws Exception {
		// saveCrashLog is private, so reflection writes a log for a made-up crash and returns its
		// file name under getFilesDir.
		Method save = CrashHandler.class.getDeclaredMethod("saveCrashLog", Throwable.class);
		save.setAccessible(true);
		String name = (String) save.invoke(CrashHandler.getInstance(), new IllegalStateException("boom 42"));
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		File log = new File(app.getFilesDir(), name);
		assertTrue(log.exists());

		// Calling onCreate again stands for the next start; the test expects it to upload the log
		// and then delete the file.
		app.onCreate();
		Backend.settle(() -> !log.exists());
		JSONArray logs = Backend.admin("state").getJSONArray("logs");
		JSONObject last = logs.getJSONObject(logs.length() - 1);
		assertTrue(last.getString("text").contains("boom 42"));
		assertEquals("andorid_error", last.getString("type"));
		assertFalse(log.exists());

		log.createNewFile(); // an upload that failed keeps the log for the next start
		// UploadDeleteCallback is not public, so it is built by reflection from the handler and
		// the log file.
		Constructor<?> callback = Class.forName("com.raltalia.MayiSeller.crash.UploadDeleteCallback")
				.getDeclaredConstructor(CrashHandler.class, File.class);
		callback.setAccessible(true);
		((LogResultListener) callback.newInstance(CrashHandler.getInstance(), log)).onResult(false);
		assertTrue(log.exists());
	}
}
