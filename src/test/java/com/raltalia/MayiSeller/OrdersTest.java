/*
 * Robolectric tests that drive the order, transfer, receipt, distribution and search screens by
 * feeding URLs to their WebViewClients and calls to their JavaScript interfaces, then check which
 * screen each starts, what its WebView loads and what the test backend records. The helpers build
 * web-screen intents (open), find a screen's WebView by walking its view tree (find), act as the
 * page navigating (go) and bring an activity to its resumed state (start). Backend is shared by
 * every test: newSeller creates an account, login makes it the current seller, admin seeds or
 * reads server state, and settle is given the condition that marks the end of a server round trip.
 * getNextStartedActivity removes the intent it returns, so each read sees only the next screen
 * started, and reads must follow the actions in order.
 */
package com.raltalia.MayiSeller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.raltalia.MayiSeller.Adapter.HomeGvAdapter;
import com.raltalia.MayiSeller.Bean.HomeIconBean;
import com.raltalia.MayiSeller.View.DistributionActivity;
import com.raltalia.MayiSeller.View.NewReceipt;
import com.raltalia.MayiSeller.View.NewWebViewActivity;
import com.raltalia.MayiSeller.View.OrderDetailsActivity;
import com.raltalia.MayiSeller.View.OrderSearchActivity;
import com.raltalia.MayiSeller.View.OrderformActivity;
import com.raltalia.MayiSeller.View.SearchActivity;
import com.raltalia.MayiSeller.View.UserSearchActivity;
import com.raltalia.MayiSeller.View.WebAppInterface;
import com.raltalia.MayiSeller.View.saoyisaoActivity;
import com.raltalia.MayiSeller.request.AddGoodsRequest;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class OrdersTest {

	/**
	 * Sets the "url" and "title" extras that the web screens are opened with.
	 */
	static Intent open(String url, String title) {
		return new Intent().putExtra("url", url).putExtra("title", title);
	}

	/** The page navigates to url: the screen's WebViewClient decides. */
	static boolean go(WebView w, String url) {
		// The return value says whether the client took the URL over instead of letting the page
		// load it; the tests mostly ignore it and check the screen's side effects instead.
		return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
	}

	/**
	 * Depth-first search that returns the first WebView in child order, or null when the tree has
	 * none, so a test needs no view id to reach a screen's page.
	 */
	static WebView find(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				WebView w = find(((android.view.ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	/**
	 * setup() runs create, start, postCreate, resume and visible, so the returned screen is
	 * resumed and its views are laid out.
	 */
	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * The seller's server-side snapshot; the tests read its products, receipts and agreements
	 * arrays.
	 */
	static JSONObject state(String phone) throws Exception {
		return Backend.admin("state?seller=" + phone);
	}

	@Test
	public void orderDetailsHandlesItsPageUrls() throws Exception {
		Intent in = new Intent().putExtra("url", "https://s.seller.example/order/D1.htm?");
		OrderDetailsActivity a = Robolectric.buildActivity(OrderDetailsActivity.class, in).setup().get();
		WebView w = find(a.getWindow().getDecorView());
		// The carrier_track link carries its target percent-encoded, and it reaches the started
		// screen decoded: %3A%2F%2F becomes ://.
		go(w, "https://s.seller.example/mobile_action/carrier_track?url=https%3A%2F%2Ftrack.example%2Fx");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("https://track.example/x 订单追踪", i.getStringExtra("url") + " " + i.getStringExtra("title"));
		// distribution_orders passes its query on unchanged to the distribution_orders.htm page
		// under /order on the same host.
		go(w, "https://s.seller.example/mobile_action/distribution_orders?orderSn=D1");
		assertEquals("https://s.seller.example/order/distribution_orders.htm?orderSn=D1",
				shadowOf(a).getNextStartedActivity().getStringExtra("url"));
		// new_page's relative url /order/x.htm is resolved against the seller host.
		go(w, "https://s.seller.example/mobile_action/new_page?url=/order/x.htm&title=T");
		assertEquals("https://s.seller.example/order/x.htm", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
		go(w, "https://s.seller.example/mobile_action/scan");
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(saoyisaoActivity.class.getName(), scan.getComponent().getClassName());
		// Delivers the scanner's RESULT_OK with its "result" extra as if saoyisaoActivity had
		// returned, and the screen then hands the code to the page script.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "00123456"));
		assertEquals("javascript:updateCarrierNum(\"00123456\")", shadowOf(w).getLastLoadedUrl()); // as scanned
		// A tel: link shows a confirm dialog first; only its positive button starts the call.
		go(w, "tel:13900000000");
		assertTrue(Backend.dialogText().contains("是否拨打电话"));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:13900000000", call.getAction() + " " + call.getData());
	}

	/** Home grid icon 9 (调拨) of a logged-in seller, as NewHome's grid shows it. */
	static Activity tapTransfer(String phone) throws Exception {
		// The grid adapter acts for the seller who is logged in, so login must come before the
		// tap.
		Backend.login(phone);
		// A bare Activity is enough to host the adapter; the home screen itself is not needed.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<HomeIconBean> icons = new ArrayList<>();
		// Keeps only the icon with id "9", so that icon sits at adapter position 0.
		for (Object o : com.raltalia.MayiSeller.Application.MyApplication.homeIconArray.getHomeIconlist())
			if ("9".equals(((HomeIconBean) o).getId()))
				icons.add((HomeIconBean) o);
		// getView inflates the grid cell for position 0, and clicking it runs the same handler a
		// tap on the home grid does.
		new HomeGvAdapter(home, icons, false, false, false).getView(0, null, new FrameLayout(home)).performClick();
		return home;
	}

	@Test
	public void transferOpensSearchForAWarehouseMemberAndTheJoinDialogForOthers() throws Exception {
		// The warehouse flag given to newSeller chooses the branch: 1 leads to the transfer
		// search, 0 to the join dialog.
		Activity member = tapTransfer(Backend.newSeller("&warehouse=1"));
		// The tap's result depends on a server reply, so the test waits until Backend.next reports
		// an intent started from this activity.
		Backend.settle(() -> Backend.next(member) != null);
		Intent i = shadowOf(member).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName() + " https://s.shop.example/transfer/go_search.htm?type=1",
				i.getComponent().getClassName() + " " + i.getStringExtra("url"));

		Activity other = tapTransfer(Backend.newSeller("&warehouse=0"));
		// Waits for a dialog that is actually showing, not merely created.
		Backend.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("尚未加入蚂蚁仓库,确认加入?", shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted to the main looper, so the started activity can
		// be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://s.shop.example/set/my_shop_warehouse.htm",
				shadowOf(other).getNextStartedActivity().getStringExtra("url"));
	}

	/** Completes the receipt page NewReceipt was opened on, from its header's 完成. */
	static void complete(Intent receipt) throws Exception {
		NewReceipt r = start(NewReceipt.class, receipt);
		r.findViewById(R.id.newreceipt_complete_tv).performClick();
		Backend.settle(r::isFinishing);
	}

	/**
	 * Seeds one product whose only SKU starts at quantity 0, a type 0 receipt of 5 and a type 1
	 * transfer of 2 for that SKU, and completes both; the stock ends at 0 + 5 + 2 = 7.
	 */
	@Test
	public void completedReceiptAndTransferRaiseTheStock() throws Exception {
		String phone = Backend.newSeller("&warehouse=1");
		Backend.login(phone);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the callback lambda set the flag that settle polls.
		boolean[] added = { false };
		// One SKU (red, M, quantity 0); the callback stores whether the add succeeded.
		new AddGoodsRequest(host).addGoods("{\"productName\":\"Tee\",\"productGoodsVos\":[{\"color\":\"red\",\"size\":\"M\",\"qty\":\"0\"}]}",
				null, null, (ok, id) -> added[0] = ok);
		Backend.settle(() -> added[0]);
		// The SKU's productGoodsId is what the receipt seeds below name in their items, as
		// id:quantity.
		String gid = state(phone).getJSONArray("products").getJSONObject(0).getJSONArray("skus").getJSONObject(0)
				.getString("productGoodsId");
		String no = Backend.admin("receipt?seller=" + phone + "&type=0&items=" + gid + ":5").getString("no");
		String tn = Backend.admin("receipt?seller=" + phone + "&type=1&items=" + gid + ":2").getString("no");

		// 立即收货 on a web page, then 完成
		NewWebViewActivity page = start(NewWebViewActivity.class, open("https://s.shop.example/goods/list.htm", "收货"));
		// take_delivery with acceptNo opens NewReceipt on that receipt; NewWebViewActivity.webview
		// is static, so the page is reached through it.
		go(NewWebViewActivity.webview, "https://s.shop.example/mobile_action/take_delivery?acceptNo=" + no);
		// complete() builds NewReceipt from the intent the page just started.
		complete(shadowOf(page).getNextStartedActivity());
		// a transfer picked in the search page
		SearchActivity search = start(SearchActivity.class,
				new Intent().putExtra("url", "https://s.shop.example/transfer/go_search.htm?type=1"));
		// The path carries its own query, so it is URL-encoded as one parameter value.
		go(find(search.getWindow().getDecorView()), "https://s.shop.example/mobile_action/check_goods?type=1&path="
				+ URLEncoder.encode("/goods/go_next.htm?tn=" + tn, "UTF-8"));
		Intent i = shadowOf(search).getNextStartedActivity();
		assertEquals("调拨汇总", i.getStringExtra("title"));
		complete(i);

		JSONObject s = state(phone);
		// 0 + 5 + 2 = 7 after both completions.
		assertEquals(7, s.getJSONArray("products").getJSONObject(0).getJSONArray("skus").getJSONObject(0).getInt("qty"));
		JSONArray rs = s.getJSONArray("receipts");
		// Receipts are listed in creation order: the delivery first, then the transfer.
		assertEquals("completed completed", rs.getJSONObject(0).getString("status") + " " + rs.getJSONObject(1).getString("status"));

		// a receipt already completed is refused and the screen stays
		NewReceipt again = start(NewReceipt.class, new Intent().putExtra("url", "https://s.shop.example/goods/go_next.htm?acceptNo=" + no));
		again.findViewById(R.id.newreceipt_complete_tv).performClick();
		// The refusal arrives as a toast after the server replies, so the test waits for that
		// exact text.
		Backend.settle(() -> "收货单不存在或已完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());

		// 新建收货: saved first, then its page is shown
		NewReceipt fresh = start(NewReceipt.class, new Intent());
		WebView w = find(fresh.getWindow().getDecorView());
		Backend.settle(() -> shadowOf(w).getLastLoadedUrl() != null);
		String newNo = state(phone).getJSONArray("receipts").getJSONObject(2).getString("no");
		assertEquals("https://s.seller-shop.example/goods/go_next.htm?acceptNo=" + newNo, shadowOf(w).getLastLoadedUrl());
	}

	/** Runs a call as the page's script makes it: on the WebView's own thread, not the UI thread. */
	static void onPageThread(Runnable call) throws InterruptedException {
		// join() blocks until the call returns, so whatever it posted to the main looper is queued
		// before the test goes on.
		Thread t = new Thread(call);
		t.start();
		t.join();
	}

	/**
	 * hasJoin runs off the UI thread; the button becomes visible only once idle() has run the
	 * main-looper work the call posted.
	 */
	@Test
	public void theDistributionPageShowsItsButtonOnceTheSellerHasJoined() throws Exception {
		DistributionActivity d = start(DistributionActivity.class,
				open("https://s.shop.example/distribution/distribution_protocol.htm", "我的分销"));
		View commit = d.findViewById(R.id.commit_rl);
		// "Android" is the name the screen registers its interface under in the WebView.
		DistributionActivity.WebAppInterface page = (DistributionActivity.WebAppInterface) shadowOf(
				find(d.getWindow().getDecorView())).getJavascriptInterface("Android");
		onPageThread(() -> page.hasJoin(true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, commit.getVisibility());
	}

	@Test
	public void agreementCreatedAndPersonInvited() throws Exception {
		// The seller is seeded with the distribution flag set and logged in before the create page
		// opens.
		String phone = Backend.newSeller("&isDistribution=1");
		Backend.login(phone);
		NewWebViewActivity create = start(NewWebViewActivity.class,
				open("https://s.shop.example/distribution/to_create_dtbt_page.htm", "创建分销"));
		WebAppInterface page = (WebAppInterface) shadowOf(NewWebViewActivity.webview).getJavascriptInterface("Android");
		// sendParam posts the agreement form as the page script would; the server stores it and
		// the screen opens the success page carrying the new protocolId.
		onPageThread(() -> page.sendParam("{\"rate\":\"5\"}"));
		Backend.settle(() -> Backend.next(create) != null);
		Intent success = shadowOf(create).getNextStartedActivity();
		String protocolId = state(phone).getJSONArray("agreements").getJSONObject(0).getString("protocolId");
		assertEquals("https://s.shop.example/distribution/add_protocol_success.htm?type=add&protocolId=" + protocolId,
				success.getStringExtra("url"));

		NewWebViewActivity invite = start(NewWebViewActivity.class, success);
		// The invitee's name is URL-encoded so its space survives; it is stored decoded, and the
		// screen then finishes.
		go(NewWebViewActivity.webview, "https://s.shop.example/mobile_action/invite_complete?isPublic=0&invitePerson="
				+ URLEncoder.encode("Bob Lee", "UTF-8"));
		Backend.settle(invite::isFinishing);
		assertEquals("[\"Bob Lee\"]", state(phone).getJSONArray("agreements").getJSONObject(0).getJSONArray("invitees").toString());
	}

	/**
	 * Types the term, fires the keyboard's search action on the field and returns the URL the
	 * screen's WebView loaded last.
	 */
	static String search(Class<? extends Activity> c, Intent in, String term) {
		Activity a = start(c, in);
		EditText et = a.findViewById(R.id.search_et);
		et.setText(term);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return shadowOf(find(a.getWindow().getDecorView())).getLastLoadedUrl();
	}

	@Test
	public void searchTermReachesThePageUrl() throws Exception {
		// SearchActivity encodes the term twice: first form-style, where the space becomes + and
		// each byte of the character becomes %XX, then again, so every % turns into %25 and + into
		// %2B.
		assertEquals("https://s.shop.example/transfer/go_search.htm?type=1&searchVal=%25E8%25A1%25A3%2B1",
				search(SearchActivity.class, new Intent().putExtra("url", "https://s.shop.example/transfer/go_search.htm?type=1"), "衣 1"));
		OrderformActivity orders = start(OrderformActivity.class, new Intent());
		orders.findViewById(R.id.orderform_search_rl).performClick(); // one tap opens the search
		assertEquals(OrderSearchActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
		// the term is encoded: a space or & stays part of it
		assertEquals("https://s.seller.example/order/my_order.htm?sw=D1%20%26%202", search(OrderSearchActivity.class, new Intent(), "D1 & 2"));
		assertEquals("https://s.shop-portal.example/user/my_user.htm?sw=Ann%20Lee", search(UserSearchActivity.class, new Intent(), "Ann Lee"));
	}
}
