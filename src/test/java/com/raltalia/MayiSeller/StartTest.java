/*
 * Covers the app's start path and home screen. It covers the splash version check, either passing
 * on to NewHome or stopping at a new-version dialog, including when the network is down. It also
 * covers the home grid's badges, cells and icon choice, the drawer, and the redirect to login when
 * the session is missing or unknown to the server. The backend's minimum version and the static
 * session and drawer fields are shared across tests, so resetMinimumVersion puts them back after
 * each one.
 */
package com.raltalia.MayiSeller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.View.AppStart;
import com.raltalia.MayiSeller.View.HomeSelActivity;
import com.raltalia.MayiSeller.View.LoginActivity;
import com.raltalia.MayiSeller.View.NewHome;
import com.raltalia.MayiSeller.View.OrderformActivity;
import com.raltalia.MayiSeller.View.SettingActivity;
import com.raltalia.MayiSeller.Service.Myservice;
import com.raltalia.MayiSeller.Util.HttpUtil;

import java.time.Duration;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class StartTest {

	@After
	public void resetMinimumVersion() throws Exception {
		// Every test expects version 1.0 as the minimum, and the session and drawer are static, so
		// a leftover value would change later tests.
		Backend.admin("minversion?version=1.0");
		MyApplication.sessionId = null;
		NewHome.drawerlayout = null;
	}

	@Test
	public void versionCheckLeadsToNewHomeOrToTheNewVersionDialog() throws Exception {
		Backend.admin("minversion?version=1.0");
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		Backend.settle(() -> {
			// Each poll moves the main looper two seconds ahead, so the splash delay before the
			// next screen can elapse.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return Backend.next(start) != null;
		});
		assertEquals(NewHome.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		Backend.admin("minversion?version=2.5");
		AppStart old = Robolectric.buildActivity(AppStart.class).setup().get();
		// A minimum of 2.5 is newer than the app, so the dialog appears instead of the next
		// screen.
		Backend.settle(() -> Backend.dialogText().contains("新版本:2.5"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Even after three more seconds no screen is started while the dialog waits.
		assertNull(Backend.next(old));

		Backend.admin("minversion?version=1.0.1"); // parts compare as numbers: 1.0 is older
		Robolectric.buildActivity(AppStart.class).setup();
		Backend.settle(() -> Backend.dialogText().contains("新版本:1.0.1"));
	}

	@Test
	public void withoutANetworkTheVersionCheckFailsAndTheAppGoesOn() throws Exception {
		// Routing the shared client through port 1 on the loopback address makes every request
		// fail to connect.
		HttpUtil.httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", 1));
		try {
			AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
			Backend.settle(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				return Backend.next(start) != null;
			});
			assertEquals("网络连接超时", ShadowToast.getTextOfLatestToast());
			assertEquals(NewHome.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// The client is static and shared, so the proxy must be removed even if an assertion
			// fails.
			HttpUtil.httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}

	/** The grid cell with this title, as the grid's adapter draws it now, or null. */
	private static View cell(GridView gv, String title) {
		// The loop stops one short of the count because the last cell is the add button clicked in
		// anIconChosenInHomeSelShowsInTheGrid; only titled cells are searched.
		for (int i = 0; i < gv.getAdapter().getCount() - 1; i++) {
			View v = gv.getAdapter().getView(i, null, gv);
			if (title.equals(((TextView) v.findViewById(R.id.home_gv_tv)).getText().toString())) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Asserts the class of the next started screen and returns its "url" extra, which is null when
	 * none was given.
	 */
	private static String started(String name, NewHome home) {
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(name, it.getComponent().getClassName());
		return it.getStringExtra("url");
	}

	@Test
	public void newHomeShowsTheServersBadges() throws Exception {
		String phone = Backend.newSeller("");
		// A paid order is what should light the badge on the 发货 cell.
		Backend.admin("order?seller=" + phone + "&amount=10&state=PAID");
		assertEquals(NewHome.class.getName(), Backend.login(phone).getComponent().getClassName());
		NewHome home = Robolectric.buildActivity(NewHome.class).setup().get();
		// Opening the home screen also starts the background service.
		assertEquals(Myservice.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		GridView gv = home.findViewById(R.id.newhome_gv);
		Backend.settle(() -> cell(gv, "发货").findViewById(R.id.home_gv_tishi_iv).getVisibility() == View.VISIBLE);
	}

	@Test
	public void anIconChosenInHomeSelShowsInTheGrid() throws Exception {
		Backend.login(Backend.newSeller(""));
		ActivityController<NewHome> c = Robolectric.buildActivity(NewHome.class).setup();
		GridView gv = c.get().findViewById(R.id.newhome_gv);
		// 库存 is not among the default cells.
		assertNull(cell(gv, "库存"));
		gv.getAdapter().getView(gv.getAdapter().getCount() - 1, null, gv).performClick();
		Intent it = shadowOf(c.get()).getNextStartedActivity();
		for (int id : new int[] { R.id.homesel_back_rl, R.id.homesel_commit_rl }) { // 返回 keeps the grid, 完成 changes it
			HomeSelActivity sel = Robolectric.buildActivity(HomeSelActivity.class, it).setup().get();
			GridView sg = sel.findViewById(R.id.homesel_gv);
			// Position 4 is the icon whose cell appears as 库存 once the choice is committed.
			sg.performItemClick(sg.getAdapter().getView(4, null, sg), 4, 4);
			sel.findViewById(id).performClick();
			// Pausing and resuming makes the home screen rebuild its grid from the saved choice.
			c.pause().resume();
			assertEquals(id == R.id.homesel_commit_rl, cell(gv, "库存") != null);
		}
		// Adding 库存 keeps the default 发货 cell.
		assertNotNull(cell(gv, "发货"));

		// a saved choice that can't be read: the choice starts from the default icons
		PreferenceManager.getDefaultSharedPreferences(c.get()).edit()
				.putString("icon:" + MyApplication.userInfo.getUserId(), "AAAA").commit();
		GridView sg = Robolectric.buildActivity(HomeSelActivity.class, it).setup().get().findViewById(R.id.homesel_gv);
		// With an unreadable saved choice, the chooser lists every icon in the full list.
		assertEquals(MyApplication.homeIconArray.getHomeIconlist().size(), sg.getAdapter().getCount());
	}

	@Test
	public void aDrawerRowAndAGridCellOpenTheirScreens() throws Exception {
		Backend.login(Backend.newSeller(""));
		NewHome home = Robolectric.buildActivity(NewHome.class).setup().get();
		home.findViewById(R.id.newhome_menu_rl).performClick();
		ListView lv = home.findViewById(R.id.newhome_drawer_lv);
		// The settings row lives in the drawer list's first child.
		lv.getChildAt(0).findViewById(R.id.drawer_setting_rl).performClick();
		started(SettingActivity.class.getName(), home);

		cell(home.findViewById(R.id.newhome_gv), "发货").performClick();
		// The 发货 cell opens the order list filtered by orderType=2.
		assertTrue(started(OrderformActivity.class.getName(), home).endsWith("/order/my_order.htm?orderType=2"));
	}

	@Test
	public void noSessionLeadsToLogin() {
		MyApplication.sessionId = null;
		NewHome home = Robolectric.buildActivity(NewHome.class).setup().get();
		assertTrue(home.isFinishing());
		started(LoginActivity.class.getName(), home);
	}

	@Test
	public void aSessionTheServerNoLongerKnowsLeadsToLogin() throws Exception {
		MyApplication.sessionId = "expired";
		NewHome home = Robolectric.buildActivity(NewHome.class).setup().get();
		// The service start is consumed first, so the next started activity read is the login
		// screen.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Backend.settle(() -> Backend.next(home) != null);
		started(LoginActivity.class.getName(), home);
		assertEquals("登陆已过期,请重新登陆", ShadowToast.getTextOfLatestToast());
	}
}
