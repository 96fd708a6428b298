/*
 * Runs the app under Robolectric from a command loop. Each input line acts on the top activity or
 * the shown dialog. follow then settles the main looper and the AsyncTask pool, plays the phone's
 * part (services, notifications, permissions, page loads, results of finished activities) and
 * prints the screen when it changes. The shared state is the activity stack, the request codes in
 * step with it and any pending outside picture request: open pushes onto the stack, follow pops
 * finished activities and delivers their results, and picture or back answers the outside request.
 * A failure inside app code ends the process through the app's crash handler; other failures are
 * printed and the loop goes on.
 */
package com.raltalia.MayiSeller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.raltalia.MayiSeller.Application.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command's host (./start): runs the manifest's launcher activity under Robolectric and
 * acts on plain commands from stdin or -Dcommands=file (see COMMANDS; a key id#n picks the n-th
 * view with that id). Each screen is printed and saved under target/screens/. It does the phone's
 * part: keeps the app's data between starts, hands a crash to the app's handler, runs the services
 * the app starts, keeps the task list's top activity, shows notifications, has a SIM, a memory card,
 * a picture album, a camera and a user who allows what the app asks.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = AppHost.Phone.class)
public class AppHost {
	/** The app's data, kept between starts; without it the phone is new. */
	static final File KEPT = new File("target/phone");
	/**
	 * Printed for an unknown command word; it has to list the same words the switch in run
	 * handles.
	 */
	private static final String COMMANDS = "tap <id|text>, type <id> <text>, enter <id>, back, open <url>, "
			+ "js <interface>.<method> [arg], notification, picture <file>, camera <text|file>, wait, screen";
	/**
	 * Controllers of the open activities, bottom first; requests holds, at the same index, the
	 * request code each one was started with, or -1 for a plain start.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requests = new ArrayList<>();
	/**
	 * Keyed by class name, so a second start reuses the created service and only runs startCommand
	 * again.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * The last url reported as finished for each WebView; weak keys let dropped views go.
	 */
	private final Map<WebView, String> loaded = new WeakHashMap<>();
	/**
	 * shown is the activity or dialog printed last; asked is the permission request answered last,
	 * so the same request is not granted twice.
	 */
	private Object shown, asked;
	/**
	 * The activity opened most recently; follow reads new start requests only from it.
	 */
	private Activity last;
	private Notification note;
	private Intent outside; // a request for a picture that went outside the app
	/**
	 * shots numbers the saved screens, toasts counts toasts already printed, outsideRequest is the
	 * request code of outside, and startId numbers service starts from 1.
	 */
	private int shots, toasts, outsideRequest, startId;

	@Test
	public void run() throws Exception {
		String file = System.getProperty("commands");
		// An unset or empty commands property means commands come from stdin.
		InputStream src = file == null || file.isEmpty() ? System.in : new FileInputStream(file);
		BufferedReader in = new BufferedReader(new InputStreamReader(src, StandardCharsets.UTF_8));
		Context app = RuntimeEnvironment.getApplication();
		// A non-empty SIM operator makes code that checks for a SIM find one.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Album answers MediaStore queries, so picking from the album sees the pictures added with
		// the picture command.
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
		// If the app calls System.exit, the hook still prints the last toast; the hook is removed
		// when the loop ends normally.
		Thread exit = new Thread(this::toast); // the app ends the process: the last toast
		Runtime.getRuntime().addShutdownHook(exit);
		try {
			// Opened with request -1, so no result is delivered when the launcher activity
			// finishes.
			open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		} catch (Exception | AssertionError e) {
			failed(e);
		}
		// The first pass uses an empty line, which does nothing except run follow once after
		// launch; the loop ends at end of input or when no activity is left.
		for (String line = ""; line != null && !stack.isEmpty(); line = in.readLine()) {
			// The limit of 3 keeps spaces in typed text: "type name_et Ann's shop" gives name_et
			// and "Ann's shop".
			String[] w = line.trim().split(" ", 3);
			try {
				switch (w[0]) {
				// substring(4) drops "tap ", so a key may itself hold spaces, such as a button's
				// text.
				case "tap": tap(line.trim().substring(4)); break;
				// type without text clears the field.
				case "type": ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
				case "enter": TextView t = (TextView) find(w[1]);
					// Sends only the action bits of the field's ime options, as the keyboard's
					// enter key would.
					t.onEditorAction(t.getImeOptions() & EditorInfo.IME_MASK_ACTION);
					break;
				case "js": js(w[1], w.length > 2 ? w[2] : null); break;
				case "notification": if (note == null) throw new AssertionError("no notification");
					// Sends the last notification's content intent, as tapping it would.
					note.contentIntent.send();
					break;
				case "picture": picture(new File(line.trim().substring(8).trim()).getAbsoluteFile()); break;
				case "camera": camera(line.trim().substring(7).trim()); break;
				// While an outside picture request is pending, back cancels it instead of reaching
				// the app.
				case "back": if (outside != null) {
						answer(Activity.RESULT_CANCELED, null);
						break;
					}
					// Down then up goes to the showing dialog's window if there is one, else to
					// the top activity's window.
					for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
						(dialog() != null ? dialog().getWindow() : top().getWindow()).getDecorView()
								.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
					break;
				case "open": WebView web = (WebView) find(WebView.class);
					// A url that the WebViewClient does not take over is loaded in the first shown
					// WebView.
					if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, w[1])) web.loadUrl(w[1]);
					break;
				// Forgetting what was shown makes follow print the current screen again.
				case "screen": shown = null; break;
				case "": case "wait": break;
				default: System.out.println("? commands: " + COMMANDS);
				}
			} catch (Exception | AssertionError e) {
				failed(e);
			}
			// follow runs after every command, failed ones too, so results, services and the
			// printed screen stay current.
			try {
				follow();
			} catch (Exception | AssertionError e) {
				failed(e);
			}
		}
		Runtime.getRuntime().removeShutdownHook(exit);
		System.out.println("== the app has closed");
	}

	/**
	 * The app, whose data folders (shared_prefs/ and files/) are the phone's kept ones from before it
	 * starts: what it writes there stays, also when it ends the process.
	 */
	public static class Phone extends MyApplication {
		/**
		 * Each data folder is replaced by a symbolic link into KEPT before super.onCreate, so the
		 * app's first read already sees the kept data. File.delete removes only a file or an empty
		 * folder; if own is left in place, createSymbolicLink throws and startup stops.
		 */
		@Override
		public void onCreate() {
			for (String dir : new String[] { "shared_prefs", "files" }) {
				File kept = new File(KEPT, dir).getAbsoluteFile(), own = new File(getDataDir(), dir);
				kept.mkdirs();
				own.delete();
				try {
					Files.createSymbolicLink(own.toPath(), kept.toPath());
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
			super.onCreate();
		}
	}

	/**
	 * An exception of the app's code on the main thread goes to the thread's handler, as on a phone,
	 * and the process ends (the handler ends it, else the host); the host's own is printed.
	 */
	private void failed(Throwable e) {
		// An InvocationTargetException from a js call is unwrapped so that the app's own exception
		// is the one reported.
		Throwable app = e instanceof InvocationTargetException ? e.getCause() : e;
		// Any frame in the app's package outside AppHost marks the exception as the app's; for
		// example, a NullPointerException thrown in a LoginActivity method goes to the handler and
		// the process exits with status 1.
		for (Throwable t = app; t != null; t = t.getCause())
			for (StackTraceElement f : t.getStackTrace())
				if (f.getClassName().startsWith("com.raltalia.MayiSeller.") && !f.getClassName().startsWith(AppHost.class.getName())) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), app);
					System.out.println("== the app has stopped");
					System.exit(1);
				}
		// Host failures, such as a key that matches no view, are only printed.
		System.out.println("! " + e);
	}

	/**
	 * Throws when the stack is empty, so callers test stack first.
	 */
	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/**
	 * Only the latest dialog is looked at; once it is dismissed, null is returned even if an older
	 * one still shows.
	 */
	private Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private View root() {
		return (dialog() != null ? dialog().getWindow() : top().getWindow()).getDecorView();
	}

	/**
	 * An intent without a component is reported as leaving the app, and a chooser's offered intent
	 * is printed. Only a for-result PICK, IMAGE_CAPTURE or CROP becomes pending, which pauses the
	 * top activity until picture or back answers it.
	 */
	private void open(Intent it, int request) {
		if (it.getComponent() == null) {
			System.out.println("-- outside the app: " + it);
			Intent offer = it.getParcelableExtra(Intent.EXTRA_INTENT);
			if (offer != null) System.out.println("   offers " + offer.getType() + ": " + offer.getStringExtra(Intent.EXTRA_SUBJECT)
					+ " / " + offer.getStringExtra(Intent.EXTRA_TEXT) + " / " + offer.getParcelableExtra(Intent.EXTRA_STREAM));
			if (request >= 0 && String.valueOf(it.getAction()).matches(".*(PICK|IMAGE_CAPTURE|CROP)")) {
				System.out.println("   (answer with: picture <file>, or back)");
				outside = it;
				outsideRequest = request;
				stack.get(stack.size() - 1).pause();
			}
			return;
		}
		try {
			System.out.println("-- opens " + it.getComponent().getShortClassName());
			Class<? extends Activity> k = Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class);
			// The previous top is paused and stopped before the new one is set up.
			if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
			stack.add(Robolectric.buildActivity(k, it).setup());
			// requests grows in step with stack, so index i of each describes the same activity.
			last = top();
			requests.add(request);
		} catch (ClassNotFoundException e) {
			// An explicit component that cannot be loaded is reported and skipped.
			System.out.println("-- not in the app: " + it);
		}
	}

	/** Settles, then opens started activities and drops finished ones until nothing changes. */
	private void follow() throws Exception {
		for (boolean changed = true; changed;) {
			if (!stack.isEmpty()) { // the task list's top activity, as Myservice reads it
				ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
				task.topActivity = top().getComponentName();
				shadowOf((ActivityManager) top().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
			}
			settle();
			phone();
			// A plain startActivity is also read here, with request code -1, which open and the
			// result step below treat as wanting no result.
			IntentForResult next = shadowOf(last).getNextStartedActivityForResult();
			if (next != null) {
				open(next.intent, next.requestCode);
				// Starting over lets the new activity settle before finished ones are looked at.
				continue;
			}
			int size = stack.size();
			Activity wasTop = size == 0 ? null : top();
			// Walking from the top down keeps removals from shifting indexes that are still to be
			// checked.
			for (int i = size - 1; i >= 0; i--) {
				Activity a = stack.get(i).get();
				if (!a.isFinishing()) continue;
				stack.remove(i).pause().stop().destroy();
				int request = requests.remove(i);
				// Only the former top delivers a result, and only when it was started for one and
				// an activity lies below it: a picker opened with request 3 hands its result code
				// and intent to the activity under it.
				if (a == wasTop && i > 0 && request >= 0)
					shadowOf(stack.get(i - 1).get()).callOnActivityResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			}
			// Only an activity newly exposed on top is restarted and resumed.
			if (!stack.isEmpty() && top() != wasTop) stack.get(stack.size() - 1).restart().resume();
			// Another pass runs while the stack size changed, a permission was granted or a page
			// finished, since each of these can start more work.
			changed = stack.size() != size || !stack.isEmpty() && (allow() || pageLoaded());
		}
		if (stack.isEmpty()) return;
		toast();
		// A showing dialog counts as the screen, so a new dialog or a new top is printed once.
		Object now = dialog() != null ? dialog() : top();
		if (now != shown) {
			shown = now;
			screen();
		}
	}

	/** Prints the latest toast, if one was shown since the last print. */
	private void toast() {
		// Counts are compared, so two toasts between prints show only the latest.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Runs the services the app starts and stops, and prints a new notification. */
	private void phone() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Drains every started service: a class is created once, and each start calls startCommand
		// with flags 0 and the next start id.
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) {
			System.out.println("-- starts service " + s.getComponent().getShortClassName());
			String name = s.getComponent().getClassName();
			if (!services.containsKey(name))
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), s).create());
			services.get(name).startCommand(0, ++startId);
		}
		// A stopped service is destroyed and forgotten, so a later start creates it anew.
		for (Intent s; (s = shadowOf(app).getNextStoppedService()) != null;) {
			ServiceController<?> c = services.remove(s.getComponent().getClassName());
			if (c != null) c.destroy();
		}
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Only the newest notification is kept and printed, compared by identity.
		if (!all.isEmpty() && all.get(all.size() - 1) != note) {
			note = all.get(all.size() - 1);
			System.out.println("-- notification: " + note.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
					+ note.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}

	/** The user allows what the top activity asked for: it pauses for the question, then resumes. */
	private boolean allow() {
		PermissionsRequest ask = shadowOf(top()).getLastRequestedPermission();
		// A request object is answered once; asked remembers it across passes of follow.
		if (ask == null || ask == asked) return false;
		asked = ask;
		System.out.println("-- allows " + String.join(", ", ask.requestedPermissions));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
		// Pausing, delivering the result and resuming mirrors the system's question covering the
		// activity.
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1).pause();
		// Every requested permission is reported as granted.
		int[] granted = new int[ask.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		top().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
		c.resume();
		return true;
	}

	/** As a WebView does, tells the clients that a newly loaded page (no javascript: call) has finished. */
	private boolean pageLoaded() {
		List<View> webs = new ArrayList<>();
		find(WebView.class, top().getWindow().getDecorView(), webs);
		boolean any = false;
		for (View v : webs) {
			WebView web = (WebView) v;
			String url = shadowOf(web).getLastLoadedUrl();
			// put returns the previous url, so an unchanged url is skipped; javascript: loads are
			// calls, not pages.
			if (url == null || url.startsWith("javascript:") || url.equals(loaded.put(web, url))) continue;
			if (shadowOf(web).getWebViewClient() != null) shadowOf(web).getWebViewClient().onPageFinished(web, url);
			// Progress 100 is reported after onPageFinished, as for a fully loaded page.
			if (shadowOf(web).getWebChromeClient() != null) shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
			any = true;
		}
		return any;
	}

	/** Calls a method of the interface the current page's WebView registered, as the page's script would. */
	private void js(String call, String arg) throws Exception {
		// For "js obj.run 3" the interface is obj, the method run, and the argument "3".
		String[] name = call.split("\\.", 2);
		Object target = shadowOf((WebView) find(WebView.class)).getJavascriptInterface(name[0]);
		if (target == null) throw new AssertionError("no interface " + name[0]);
		for (Method m : target.getClass().getMethods()) {
			// Methods are matched by name and parameter count only: no argument picks a
			// no-parameter method, an argument a one-parameter one.
			if (!m.getName().equals(name[1]) || m.getParameterCount() != (arg == null ? 0 : 1)) continue;
			Class<?> type = arg == null ? null : m.getParameterTypes()[0];
			m.setAccessible(true);
			// The text is converted for boolean and int parameters; any other parameter type gets
			// the string.
			m.invoke(target, arg == null ? new Object[0] : new Object[] { type == boolean.class ? Boolean.parseBoolean(arg)
					: type == int.class ? Integer.parseInt(arg) : arg });
			return;
		}
		throw new AssertionError("no method " + call);
	}

	/**
	 * Puts the picture into the album and, as the gallery or the camera would, answers a pending
	 * request for a picture with it: a pick gets its album uri; a capture or a crop writes it to the
	 * asked output (a crop at the asked size), else hands it back as the bitmap "data".
	 */
	private void picture(File f) throws Exception {
		if (!f.isFile()) throw new AssertionError("no file " + f);
		// Added before any pending request is answered, so the new file's album id is its 1-based
		// position, files.size().
		Album.files.add(f);
		System.out.println("-- in the album: " + f);
		if (outside == null) return;
		Intent data = new Intent();
		if (String.valueOf(outside.getAction()).endsWith("PICK")) {
			data.setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Album.files.size()));
		} else {
			Bitmap b = BitmapFactory.decodeFile(f.getPath());
			// Scaled only when the request gave outputX; outputX 200 with outputY 200 gives a
			// 200×200 bitmap.
			if (outside.hasExtra("outputX"))
				b = Bitmap.createScaledBitmap(b, outside.getIntExtra("outputX", 0), outside.getIntExtra("outputY", 0), true);
			Uri out = outside.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (out != null) {
				new File(out.getPath()).getParentFile().mkdirs();
				// A sized crop is written as JPEG at quality 90; otherwise the file's bytes are
				// copied as they are.
				if (outside.hasExtra("outputX")) {
					try (FileOutputStream o = new FileOutputStream(out.getPath())) {
						b.compress(Bitmap.CompressFormat.JPEG, 90, o);
					}
				} else {
					Files.copy(f.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				data.setData(out).putExtras(new Bundle());
			}
			// The bitmap is handed back as data when there is no output uri or when return-data is
			// true.
			if (out == null || outside.getBooleanExtra("return-data", false)) data.putExtra("data", b);
		}
		answer(Activity.RESULT_OK, data);
	}

	/**
	 * Clears the pending request, delivers the result with the saved request code to the top
	 * activity, and resumes it after the pause in open.
	 */
	private void answer(int result, Intent data) {
		outside = null;
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
		shadowOf(c.get()).callOnActivityResult(outsideRequest, result, data);
		c.resume();
	}

	/**
	 * Shows the open camera a code (digits: a barcode, else a QR code) or a picture file, upright on
	 * the screen, as NV21 preview frames turned as the preview is.
	 */
	private void camera(String what) throws Exception {
		Camera cam = null;
		// The Camera is found by reflection among the top activity's own declared fields; if there
		// are several, the last one wins.
		for (Field f : top().getClass().getDeclaredFields()) {
			if (f.getType() != Camera.class) continue;
			f.setAccessible(true);
			cam = (Camera) f.get(top());
		}
		if (cam == null) throw new AssertionError("no camera is open");
		Camera.Size size = cam.getParameters().getPreviewSize();
		// Width and height are swapped for the upright picture: a 640×480 preview gives a 480×640
		// picture of 307200 pixels.
		int w = size.height, h = size.width; // the screen's upright picture
		int[] px = new int[w * h];
		if (new File(what).isFile()) {
			Bitmap.createScaledBitmap(BitmapFactory.decodeFile(what), w, h, true).getPixels(px, 0, w, 0, 0, w, h);
		} else {
			BitMatrix m = new MultiFormatWriter().encode(what, what.matches("\\d{13}") ? BarcodeFormat.EAN_13
					: what.matches("\\d+") ? BarcodeFormat.CODE_128 : BarcodeFormat.QR_CODE, w, h);
			for (int i = 0; i < px.length; i++) px[i] = m.get(i % w, i / w) ? Color.BLACK : Color.WHITE;
		}
		// NV21 holds width×height luma bytes followed by half as many chroma bytes, so 640×480
		// needs 460800 bytes; chroma at 128 means no colour.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) {
				// Frame pixel (x, y) takes the picture pixel at row x, column w-1-y, turning the
				// upright picture back into the preview's orientation.
				int c = px[x * w + w - 1 - y];
				// Luma uses integer weights of 299, 587 and 114 per thousand: white gives 255 and
				// black gives 0.
				frame[y * size.width + x] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
			}
		shadowOf(cam).invokePreviewCallback(frame);
	}

	/** The phone's picture album: the MediaStore rows TestPicActivity reads, and their files. */
	public static class Album extends ContentProvider {
		static final List<File> files = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Every query returns every file, whatever the uri, selection or order; _ID is the
			// 1-based index, DATA is the path, and any other column gets the folder's name.
			MatrixCursor c = new MatrixCursor(columns);
			for (int i = 0; i < files.size(); i++) {
				Object[] row = new Object[columns.length];
				for (int j = 0; j < columns.length; j++)
					row[j] = columns[j].equals(MediaStore.Images.Media._ID) ? i + 1
							: columns[j].equals(MediaStore.Images.Media.DATA) ? files.get(i).getPath()
							: files.get(i).getParentFile().getName();
				c.addRow(row);
			}
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// The id in the uri is 1-based, matching query and picture.
			return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/** Runs the looper (its clock too) until no network task runs and nothing is due, for ~1 s. */
	private void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// quiet counts consecutive rounds with an idle pool and empty queue, and any running task
		// resets it to 0. Waiting ends after 25 quiet rounds, or at the 30 s wall-clock limit if a
		// task never finishes.
		long end = System.currentTimeMillis() + 30000;
		for (int quiet = 0; quiet < 25 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (!stack.isEmpty()) draw(top().getWindow().getDecorView()); // a frame: animations (the drawer) go on
			// A real sleep gives pool threads time to run between looper steps.
			Thread.sleep(20);
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
		}
	}

	private void screen() throws Exception {
		Activity a = top();
		System.out.println("== " + a.getClass().getSimpleName() + (dialog() != null ? " + dialog" : ""));
		dump(a.getWindow().getDecorView(), "  ");
		View d = dialog() != null ? dialog().getWindow().getDecorView() : null;
		if (d != null) dump(d, "  [dialog] ");
		View r = a.getWindow().getDecorView();
		Bitmap b = draw(r);
		Canvas c = new Canvas(b);
		if (d != null) {
			// The dialog is drawn centred over the activity's picture: a 600×400 dialog on a
			// 720×1280 window is offset by (60, 440).
			c.translate((r.getWidth() - d.getWidth()) / 2f, (r.getHeight() - d.getHeight()) / 2f);
			d.draw(c);
		}
		// Files are numbered in the order shown, such as 03-LoginActivity.png.
		File f = new File("target/screens", String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   " + f);
	}

	private static Bitmap draw(View v) {
		// At least 1×1, since a view not laid out yet has size 0, which createBitmap rejects.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/**
	 * A view without an id, or whose id has no resource name, gives an empty string.
	 */
	private static String id(View v) {
		try {
			return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "";
		}
	}

	private void dump(View v, String pre) {
		if (!v.isShown()) return;
		if (v instanceof WebView) {
			String url = shadowOf((WebView) v).getLastLoadedUrl();
			// A WebView prints its url; after a javascript: call it prints the page and then the
			// call.
			System.out.println(pre + id(v) + ": <web page " + (url != null && url.startsWith("javascript:")
					&& loaded.containsKey(v) ? loaded.get(v) + ", then " + url : url) + ">");
			return;
		} else if (v instanceof TextView) {
			TextView t = (TextView) v;
			// The hint is printed only while the field is empty.
			String hint = t.getHint() == null || t.length() > 0 ? "" : " (" + t.getHint() + ")";
			// EditTexts print even when empty, so every field to type into is listed.
			if (t.length() > 0 || hint.length() > 0 || v instanceof EditText) System.out.println(pre + id(v) + ": " + t.getText() + hint);
		} else if (!id(v).isEmpty() && (v instanceof AdapterView || !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0))) {
			System.out.println(pre + id(v) + ": [" + v.getClass().getSimpleName()
					+ (v instanceof AdapterView ? " of " + ((AdapterView<?>) v).getCount() : "") + "]");
		}
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), pre);
	}

	private View find(Object key) {
		// A string key goes through all, so id#n works; a Class key returns the first shown
		// instance under the current root.
		if (key instanceof String) return all((String) key).get(0);
		List<View> found = new ArrayList<>();
		find(key, root(), found);
		if (found.isEmpty()) throw new AssertionError("no view " + key);
		return found.get(0);
	}

	/**
	 * The shown views of an id or a text; id#n: only the n-th of them. Of a single list or grid, or in
	 * its items, id#n is its n-th item, or the view in it, scrolled into view first.
	 */
	private List<View> all(String key) {
		// "item_tv#3" gives n 3 and name item_tv; a key without #n gives n 0 and is used whole.
		int n = key.matches(".+#\\d+") ? Integer.parseInt(key.substring(key.lastIndexOf('#') + 1)) : 0;
		String name = n > 0 ? key.substring(0, key.lastIndexOf('#')) : key;
		List<View> found = new ArrayList<>();
		find(name, root(), found);
		boolean list = found.size() == 1 && found.get(0) instanceof AdapterView;
		Set<AdapterView<?>> lists = new HashSet<>();
		for (View v : found) lists.add(list ? (AdapterView<?>) v : listOf(v));
		// id#n counts list items only when every match lies in one list, or when the key names
		// that list itself.
		if (n > 0 && lists.size() == 1 && !lists.contains(null)) {
			AdapterView<?> av = lists.iterator().next();
			// Selecting n-1 scrolls the item into view; getChildAt needs the first visible
			// position subtracted because children are only the visible rows.
			av.setSelection(n - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the list out
			View item = av.getChildAt(n - 1 - av.getFirstVisiblePosition());
			found = new ArrayList<>();
			if (item != null) {
				if (list) found.add(item);
				else find(name, item, found);
			}
			// Once the item is picked, n becomes 1, meaning the first match inside it.
			n = 1;
		}
		if (found.size() < Math.max(n, 1) || found.get(0) == null) throw new AssertionError("no view " + key);
		return n > 0 ? List.of(found.get(n - 1)) : found;
	}

	/** The list or grid whose item holds v, or null. */
	private static AdapterView<?> listOf(View v) {
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent())
			if (p instanceof AdapterView) return (AdapterView<?>) p;
		return null;
	}

	private static void find(Object key, View v, List<View> found) {
		// Hidden views and everything under them are skipped; a string key matches an id name or a
		// TextView's text.
		if (!v.isShown()) return;
		if (key instanceof Class ? ((Class<?>) key).isInstance(v) : key.equals(id(v))
				|| v instanceof TextView && key.equals(((TextView) v).getText().toString())) found.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(key, ((ViewGroup) v).getChildAt(i), found);
	}

	/**
	 * A tap reaches the nearest clickable view, or the item of a list or grid; where no click
	 * reaches (a view that listens to touches), it is a finger's touch down and up.
	 */
	private void tap(String key) {
		List<View> found = all(key);
		for (View v : found)
			for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
				if (p.getParent() instanceof AdapterView && !p.isClickable()) {
					AdapterView<?> av = (AdapterView<?>) p.getParent();
					int pos = av.getPositionForView(p);
					av.performItemClick(p, pos, av.getItemIdAtPosition(pos));
					return;
				}
				if (p.isClickable() && (p.hasOnClickListeners() || p instanceof CompoundButton)) {
					p.performClick();
					return;
				}
				// A clickable view without a listener ends the walk for this match, and the next
				// match is tried.
				if (p.isClickable()) break;
			}
		// When no click was reached, a down and an up go to the centre of the first match: a
		// 100×40 view at (20, 300) is touched at (70, 320).
		int[] at = new int[2];
		found.get(0).getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			root().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + found.get(0).getWidth() / 2f,
					at[1] + found.get(0).getHeight() / 2f, 0));
	}
}
