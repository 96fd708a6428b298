package com.raltalia.MayiSeller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command's host (./start): runs the manifest's launcher activity under Robolectric and
 * acts on plain commands from stdin or -Dcommands=file: tap &lt;id|text&gt;, type &lt;id&gt; &lt;text&gt;,
 * back, open &lt;url&gt;, wait, screen. Each screen is printed and saved under target/screens/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requests = new ArrayList<>();
	private Object shown;
	private Activity last;
	private int shots, toasts;

	@Test
	public void run() throws Exception {
		String file = System.getProperty("commands");
		InputStream src = file == null || file.isEmpty() ? System.in : new FileInputStream(file);
		BufferedReader in = new BufferedReader(new InputStreamReader(src, StandardCharsets.UTF_8));
		open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()), -1);
		for (String line = ""; line != null && !stack.isEmpty(); line = in.readLine()) {
			String[] w = line.trim().split(" ", 3);
			try {
				switch (w[0]) {
				case "tap": tap(w[1]); break;
				case "type": ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
				case "back": for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
						(dialog() != null ? dialog().getWindow() : top().getWindow()).getDecorView()
								.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
					break;
				case "open": WebView web = (WebView) find(WebView.class);
					if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, w[1])) web.loadUrl(w[1]);
					break;
				case "screen": shown = null; break;
				case "": case "wait": break;
				default: System.out.println("? commands: tap <id|text>, type <id> <text>, back, open <url>, wait, screen");
				}
			} catch (Exception | AssertionError e) {
				System.out.println("! " + e);
			}
			follow();
		}
		System.out.println("== the app has closed");
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private View root() {
		return (dialog() != null ? dialog().getWindow() : top().getWindow()).getDecorView();
	}

	private void open(Intent it, int request) {
		if (it.getComponent() == null) {
			System.out.println("-- outside the app: " + it);
			return;
		}
		try {
			System.out.println("-- opens " + it.getComponent().getShortClassName());
			Class<? extends Activity> k = Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class);
			if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
			stack.add(Robolectric.buildActivity(k, it).setup());
			last = top();
			requests.add(request);
		} catch (ClassNotFoundException e) {
			System.out.println("-- not in the app: " + it);
		}
	}

	/** Settles, then opens started activities and drops finished ones until nothing changes. */
	private void follow() throws Exception {
		for (boolean changed = true; changed;) {
			settle();
			IntentForResult next = shadowOf(last).getNextStartedActivityForResult();
			if (next != null) {
				open(next.intent, next.requestCode);
				continue;
			}
			int size = stack.size();
			Activity wasTop = size == 0 ? null : top();
			for (int i = size - 1; i >= 0; i--) {
				Activity a = stack.get(i).get();
				if (!a.isFinishing()) continue;
				stack.remove(i).pause().stop().destroy();
				int request = requests.remove(i);
				if (a == wasTop && i > 0 && request >= 0)
					shadowOf(stack.get(i - 1).get()).callOnActivityResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			}
			if (!stack.isEmpty() && top() != wasTop) stack.get(stack.size() - 1).restart().resume();
			changed = stack.size() != size;
		}
		if (stack.isEmpty()) return;
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
		}
		Object now = dialog() != null ? dialog() : top();
		if (now != shown) {
			shown = now;
			screen();
		}
	}

	/** Runs the looper (its clock too) until no network task runs and nothing is due, for ~1 s. */
	private void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		for (int quiet = 0; quiet < 25 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (!stack.isEmpty()) draw(top().getWindow().getDecorView()); // a frame: animations (the drawer) go on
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
			c.translate((r.getWidth() - d.getWidth()) / 2f, (r.getHeight() - d.getHeight()) / 2f);
			d.draw(c);
		}
		File f = new File("target/screens", String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   " + f);
	}

	private static Bitmap draw(View v) {
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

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
			System.out.println(pre + id(v) + ": <web page " + shadowOf((WebView) v).getLastLoadedUrl() + ">");
			return;
		} else if (v instanceof TextView) {
			TextView t = (TextView) v;
			String hint = t.getHint() == null || t.length() > 0 ? "" : " (" + t.getHint() + ")";
			if (t.length() > 0 || hint.length() > 0 || v instanceof EditText) System.out.println(pre + id(v) + ": " + t.getText() + hint);
		} else if (!id(v).isEmpty() && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)) {
			System.out.println(pre + id(v) + ": [" + v.getClass().getSimpleName() + "]");
		}
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), pre);
	}

	private View find(Object key) {
		List<View> found = new ArrayList<>();
		find(key, root(), found);
		if (found.isEmpty()) throw new AssertionError("no view " + key);
		return found.get(0);
	}

	private static void find(Object key, View v, List<View> found) {
		if (!v.isShown()) return;
		if (key instanceof Class ? ((Class<?>) key).isInstance(v) : key.equals(id(v))
				|| v instanceof TextView && key.equals(((TextView) v).getText().toString())) found.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(key, ((ViewGroup) v).getChildAt(i), found);
	}

	/** A tap reaches the nearest clickable view, or the item of a list or grid. */
	private void tap(String key) {
		List<View> found = new ArrayList<>();
		find(key, root(), found);
		for (View v : found)
			for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
				if (p.getParent() instanceof AdapterView && !p.isClickable()) {
					AdapterView<?> av = (AdapterView<?>) p.getParent();
					int pos = av.getPositionForView(p);
					av.performItemClick(p, pos, av.getItemIdAtPosition(pos));
					return;
				}
				if (p.isClickable()) {
					p.performClick();
					return;
				}
			}
		throw new AssertionError("nothing to tap at " + key);
	}
}
