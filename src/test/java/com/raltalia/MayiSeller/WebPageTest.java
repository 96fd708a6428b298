/*
 * Tests NewWebViewActivity's handling of links that its pages tap. open() builds a page with a
 * URL, a fixed title and an optional "from" extra. tap() hands a link straight to the page's
 * WebViewClient, as the web view would. The tests check which screen opens with which URL, whether
 * the page finishes, and what javascript is loaded back into the page. The web view is read from a
 * static field, so each check refers to the most recently created page unless a reference was
 * saved first.
 */
package com.raltalia.MayiSeller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.raltalia.MayiSeller.View.AddCommodityActivity;
import com.raltalia.MayiSeller.View.LoginActivity;
import com.raltalia.MayiSeller.View.MessageActivity;
import com.raltalia.MayiSeller.View.MyMayiStockActivity;
import com.raltalia.MayiSeller.View.MyStockActivity;
import com.raltalia.MayiSeller.View.MyshopActivity;
import com.raltalia.MayiSeller.View.NewReceipt;
import com.raltalia.MayiSeller.View.NewWebViewActivity;
import com.raltalia.MayiSeller.View.OrderDetailsActivity;
import com.raltalia.MayiSeller.View.SearchActivity;
import com.raltalia.MayiSeller.View.UserSearchActivity;
import com.raltalia.MayiSeller.View.saoyisaoActivity;
import com.raltalia.MayiSeller.request.ImageLoader;
import com.raltalia.MayiSeller.request.ImageUploader;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class WebPageTest {

	/**
	 * Prefix of the in-app action links the pages call.
	 */
	private static final String A = "https://s.shop.example/mobile_action/";
	/**
	 * Site base that relative paths in the action links are resolved against.
	 */
	private static final String S = "https://s.shop.example";

	private static NewWebViewActivity open(String url, String from) {
		Intent i = new Intent().putExtra("url", url).putExtra("title", "页").putExtra("from", from);
		return Robolectric.buildActivity(NewWebViewActivity.class, i).setup().get();
	}

	/** Hands the link to the page's own WebViewClient, as the WebView does on a tap. */
	private static boolean tap(String link) {
		return shadowOf(NewWebViewActivity.webview).getWebViewClient()
				.shouldOverrideUrlLoading(NewWebViewActivity.webview, link);
	}

	/**
	 * Asserts the class of the next started screen and returns its intent for further checks.
	 */
	private static Intent next(Activity a, Class<?> screen) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void thePageShowsItsTitleAndUrlAndItsHeadButtonsActByPage() {
		NewWebViewActivity page = open(S + "/set/my_set.htm", null);
		assertEquals("页", ((TextView) page.findViewById(R.id.newwebview_title_tv)).getText().toString());
		assertEquals(S + "/set/my_set.htm", shadowOf(NewWebViewActivity.webview).getLastLoadedUrl());
		page.findViewById(R.id.newwebview_action_tv).performClick();
		// On the settings page the head button opens recharge in another web page.
		assertEquals(S + "/set/account_recharge.htm", next(page, NewWebViewActivity.class).getStringExtra("url"));

		NewWebViewActivity transfer = open(S + "/transfer/to_transfer.htm?type=1", null);
		transfer.findViewById(R.id.newwebview_action_tv).performClick();
		// On the transfer page the same button runs the page's confirm() script instead.
		assertEquals("javascript:confirm()", shadowOf(NewWebViewActivity.webview).getLastLoadedUrl());
		transfer.findViewById(R.id.newwebview_back_rl).performClick();
		assertTrue(Backend.dialogText().contains("是否放弃本次调拨"));
		ShadowDialog.getLatestDialog().dismiss();
		// Both the back button and the back key must raise the discard question and keep the page
		// open.
		transfer.onBackPressed(); // the back key asks too
		assertTrue(Backend.dialogText().contains("是否放弃本次调拨"));
		assertFalse(transfer.isFinishing());

		NewWebViewActivity help = open(S + "/set/help_center.htm", null);
		help.findViewById(R.id.newwebview_action_tv).performClick();
		// On the help page the head button just closes it.
		assertTrue(help.isFinishing());
	}

	@Test
	public void linksOpenAnotherWebPageWithTheirUrl() {
		NewWebViewActivity page = open(S + "/user/my_user.htm", null);
		// Each pair maps an action link to the site path it opens, and query values are carried
		// over. new_page and carrier_track decode a percent-encoded URL, so "%2Fset%2Fhelp.htm"
		// becomes "/set/help.htm".
		String[][] cases = { { "recent_comment?id=7", "/comment/my_comment.htm?userId=7" },
				{ "comment_reply?cid=9", "/comment/get_comment.htm?commentId=9" },
				{ "new_page?url=%2Fset%2Fhelp.htm&title=%E5%B8%AE%E5%8A%A9", "/set/help.htm" },
				{ "shippment?orderSn=S1", "/shippment/S1.htm" },
				{ "transfer?tn=T1", "/transfer/to_transfer_complete.htm?tn=T1" },
				{ "carrier_track?url=https%3A%2F%2Fs.shop.example%2Ftrack", "/track" },
				{ "topay?orderSn=S2", "/order/order_topay.htm?orderSn=S2" },
				{ "distribution_orders?orderSn=S3", "/order/distribution_orders.htm?orderSn=S3" },
				{ "user_info?id=5", "/user/basic_info.htm?userId=5" } };
		for (String[] c : cases) {
			assertTrue(tap(A + c[0]));
			// The link is used as the assertion message so a failure names its case.
			assertEquals(c[0], S + c[1], next(page, NewWebViewActivity.class).getStringExtra("url"));
		}
		assertFalse(page.isFinishing());
		// A carrier_track URL that is not a web address is consumed without opening anything.
		assertTrue(tap(A + "carrier_track?url=javascript%3Aalert(1)"));
		assertNull(shadowOf(page).getNextStartedActivity());
		// new_page without a title is also consumed without opening anything.
		assertTrue(tap(A + "new_page?url=%2Fset%2Fhelp.htm")); // no title: nothing opens
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void linksThatLeaveThePageOpenTheirScreenAndFinishIt() {
		// Each row gives a link, the screen it must open, and that screen's expected "url" extra,
		// where null means no URL is passed.
		Object[][] cases = { { "transfer_ok?no=N1", NewWebViewActivity.class, S + "/transfer/add_transfer_ok.htm?no=N1" },
				{ "to_my_mayi", NewWebViewActivity.class, S + "/set/my_mayi_warehouse.htm" },
				{ "continu_invite?protocolId=P1", NewWebViewActivity.class,
						S + "/distribution/add_protocol_success.htm?protocolId=P1" },
				{ "to_transfer_list", MyshopActivity.class, S + "/transfer/my_transfer.htm" },
				{ "continue_add", AddCommodityActivity.class, null },
				{ "goods_check_next?acceptNo=A0", SearchActivity.class, S + "/goods/go_search.htm?acceptNo=A0" },
				{ "end_check_goods?acceptNo=A1", NewReceipt.class, S + "/goods/go_next.htm?acceptNo=A1" },
				{ "take_delivery?acceptNo=A2", NewReceipt.class, S + "/goods/go_next.htm?acceptNo=A2" },
				{ "accept_to_transfer?path=%2Fgoods%2Fgo_next.htm%3Fno%3D3", NewReceipt.class, S + "/goods/go_next.htm?no=3" } };
		for (Object[] c : cases) {
			// Each case finishes its page, so every link gets a fresh one.
			NewWebViewActivity page = open(S + "/goods/check.htm", null);
			assertTrue(tap(A + c[0]));
			// The accept_to_transfer path is decoded and appended to the site base:
			// "%2Fgoods%2Fgo_next.htm%3Fno%3D3" gives "/goods/go_next.htm?no=3".
			assertEquals((String) c[0], c[2], next(page, (Class<?>) c[1]).getStringExtra("url"));
			assertTrue((String) c[0], page.isFinishing());
		}
		NewWebViewActivity expired = open(S + "/goods/check.htm", null);
		// Landing on the site's login page means the session has expired, so the app opens its own
		// login screen with a toast.
		assertTrue(tap(S + "/login.htm"));
		next(expired, LoginActivity.class);
		assertEquals("登陆已过期,请重新登陆", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linksThatOnlyCloseThePage() {
		for (String link : new String[] { A + "take_delivery_ok", A + "go_back", A + "to_return",
				"https://s.shop.example/alipay/alipay_return.htm" }) {
			NewWebViewActivity page = open(S + "/order/order_topay.htm", null);
			tap(link);
			assertTrue(link, page.isFinishing());
			// These links start nothing; they only finish the page.
			assertNull(shadowOf(page).getNextStartedActivity());
		}
		NewWebViewActivity fromChat = open(S + "/user/basic_info.htm", "message");
		// A page opened from a chat finishes on contact_user instead of opening another chat.
		assertTrue(tap(A + "contact_user?userMixId=U1&nickname=Bo"));
		assertTrue(fromChat.isFinishing());
	}

	@Test
	public void linksThatOpenANativeScreenOverThePage() {
		NewWebViewActivity page = open(S + "/user/basic_info.htm", null);
		assertTrue(tap(A + "order_detail?orderSn=S9"));
		// The order detail URL keeps an empty query, ending in "?".
		assertEquals(S + "/order/S9.htm?", next(page, OrderDetailsActivity.class).getStringExtra("url"));
		assertTrue(tap(A + "search_goods?params=k1"));
		Intent search = next(page, SearchActivity.class);
		assertEquals("k1", search.getStringExtra("params"));
		assertEquals(S + "/distribution/go_search.htm", search.getStringExtra("url"));
		assertTrue(tap(A + "contact_user?userMixId=U1&headPortraitUrl=h&nickname=%E5%B0%8F"));
		Intent chat = next(page, MessageActivity.class);
		assertEquals("U1", chat.getStringExtra("userId"));
		// The nickname arrives percent-encoded and is handed to the chat decoded.
		assertEquals("小", chat.getStringExtra("nickName"));
		assertFalse(page.isFinishing());
	}

	@Test
	public void copyTextPutsTheTextOnTheClipboard() {
		NewWebViewActivity page = open(S + "/goods/my_goods.htm", null);
		assertTrue(tap("https://s.shop.example/mobile_action/copy_text?text=SN123"));
		ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("SN123", clip.getText().toString());
		assertEquals("已复制到黏贴板", ShadowToast.getTextOfLatestToast());
		// "%E5%8D%95%E5%8F%B7%20SN1" decodes to "单号 SN1", space included.
		assertTrue(tap(A + "copy_text?text=%E5%8D%95%E5%8F%B7%20SN1")); // the page encodes the text
		assertEquals("单号 SN1", clip.getText().toString());
	}

	@Test
	public void telAsksThenCalls() {
		NewWebViewActivity page = open(S + "/order/S1.htm", null);
		// A tel link only asks first; the call starts after the positive button.
		assertTrue(tap("tel:13900001111"));
		assertTrue(Backend.dialogText().contains("是否拨打电话"));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:13900001111"), call.getData());
	}

	@Test
	public void aFriendOrAProductPickedInSearchIsHandedToThePageThatAsked() {
		// The page is built through a controller so it can be paused and resumed while a search
		// screen runs over it.
		ActivityController<NewWebViewActivity> c = Robolectric.buildActivity(NewWebViewActivity.class,
				new Intent().putExtra("url", S + "/distribution/my_distribution.htm").putExtra("title", "页")).setup();
		NewWebViewActivity page = c.get();
		assertTrue(tap(A + "invite_distribution"));
		// Confirming the invite dialog opens the user search, marked as coming from an invite.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent users = next(page, UserSearchActivity.class);
		assertEquals("invite", users.getStringExtra("from"));
		c.pause();
		UserSearchActivity search = Robolectric.buildActivity(UserSearchActivity.class, users).setup().get();
		// The search screen's own page reports the pick through a selected_user link, which
		// finishes that screen.
		OrdersTest.go(OrdersTest.find(search.getWindow().getDecorView()), A + "selected_user?params=u7&userJson=j7");
		assertTrue(search.isFinishing());
		c.resume();
		// On resume the pick is passed to the waiting page as a selectedUser call with both values
		// quoted.
		assertEquals("javascript:selectedUser(\"u7\",\"j7\")", shadowOf(NewWebViewActivity.webview).getLastLoadedUrl());

		assertTrue(tap(A + "search_goods?params=k1"));
		c.pause();
		SearchActivity goods = Robolectric.buildActivity(SearchActivity.class, next(page, SearchActivity.class)).setup().get();
		// Goods picks come through a selected_goods link on the site base, not the action prefix.
		OrdersTest.go(OrdersTest.find(goods.getWindow().getDecorView()), S + "/selected_goods?params=g1&goodsJson=j1");
		assertTrue(goods.isFinishing());
		c.resume();
		assertEquals("javascript:selectedGoods(\"g1\",\"j1\")", shadowOf(NewWebViewActivity.webview).getLastLoadedUrl());
	}

	@Test
	public void logoutClearsTheSessionPrefsAndOpensLogin() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
				org.robolectric.RuntimeEnvironment.getApplication());
		pref.edit().putString("sessionId", "s").putString("headUrl", "h").putString("nickname", "n")
				.putString("userId", "u").putString("username", "139").commit();
		NewWebViewActivity page = open(S + "/set/my_set.htm", null);
		assertTrue(tap(A + "logout"));
		next(page, LoginActivity.class);
		assertTrue(page.isFinishing());
		// Logout clears these session keys but keeps "username", so the login screen can offer it
		// again.
		for (String key : new String[] { "sessionId", "headUrl", "nickname", "userId" }) {
			assertFalse(key, pref.contains(key));
		}
		assertEquals("139", pref.getString("username", null));
	}

	@Test
	public void stockPagesComeOverHttpsAndTheLocationViewGivesTheTabsBack() {
		Intent in = new Intent().putExtra("url", S + "/transfer/my_transfer_all.htm").putExtra("title", "商品库存");
		MyStockActivity stock = Robolectric.buildActivity(MyStockActivity.class, in).setup().get();
		// On the stock page, view_mayi_location opens the warehouse view.
		OrdersTest.go(MyStockActivity.webview, A + "view_mayi_location");
		ActivityController<MyMayiStockActivity> first = Robolectric.buildActivity(MyMayiStockActivity.class,
				shadowOf(stock).getNextStartedActivity()).setup();
		// The first warehouse view's web view is kept here before a second copy replaces the
		// static field.
		WebView own = MyMayiStockActivity.webview;
		// Warehouse pages load over https from their own host.
		assertEquals("https://s.warehouse.example/transfer/my_transfer_mayi.htm", shadowOf(own).getLastLoadedUrl());
		OrdersTest.go(own, A + "view_mayi_location"); // a second copy over it, then back
		first.pause();
		// A second warehouse view is opened over the first and destroyed, as a user would go back.
		Robolectric.buildActivity(MyMayiStockActivity.class, shadowOf(first.get()).getNextStartedActivity()).setup()
				.pause().stop().destroy();
		first.resume();
		first.get().findViewById(R.id.myshop_head_tv2).performClick();
		// After that, the first view's second tab must still drive its own web view.
		assertEquals("https://s.warehouse.example/transfer/my_transfer_wms.htm", shadowOf(own).getLastLoadedUrl());
	}

	@Test
	public void scanReturnsABarcodeToThePageAndRejectsOtherText() {
		ActivityController<NewWebViewActivity> c = Robolectric.buildActivity(NewWebViewActivity.class,
				new Intent().putExtra("url", S + "/shippment/S1.htm").putExtra("title", "发货")).setup();
		NewWebViewActivity page = c.get();
		// The shipping page's web view is saved because the page opened next replaces the static
		// field.
		WebView shipping = NewWebViewActivity.webview;
		c.pause();
		Robolectric.buildActivity(NewWebViewActivity.class, new Intent().putExtra("url", S + "/p.htm")).setup()
				.pause().stop().destroy(); // another page opened and closed over it
		c.resume();
		assertTrue(tap(S + "/scan"));
		// /scan starts the scanner for a result.
		Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(saoyisaoActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "0012345678905"));
		// A result made only of digits goes back to the page as updateCarrierNum.
		assertEquals("javascript:updateCarrierNum(\"0012345678905\")", shadowOf(shipping).getLastLoadedUrl());
		shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://x.example"));
		// Any other text is refused with a toast and nothing is passed to the page.
		assertEquals("不是条形码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharingAProductHandsOnTheDownloadedPicture() throws Exception {
		Backend.login(Backend.newSeller(""));
		NewWebViewActivity page = open(S + "/goods/my_goods.htm", null);
		File png = new File(page.getCacheDir(), "pic.png");
		// A 40x30 red PNG is uploaded first to get a picture URL that the backend serves.
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String[] pic = new String[1];
		new ImageUploader().upload(page, png.getPath(), "file", (ok, url, tag, w, h) -> pic[0] = url);
		Backend.settle(() -> pic[0] != null);

		// shared_pdt downloads the picture before sharing, so the share intent appears only after
		// waiting.
		assertTrue(tap(A + "shared_pdt?pic=" + URLEncoder.encode(pic[0], "UTF-8") + "&title=Tea&url="
				+ URLEncoder.encode(S + "/goods/1.htm", "UTF-8")));
		Backend.settle(() -> Backend.next(page) != null);
		// The started intent is a chooser; the real send intent is inside EXTRA_INTENT.
		Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		Bitmap got = BitmapFactory.decodeFile(shared.getPath());
		// The shared file must decode to the uploaded 40x30 picture.
		assertEquals(40, got.getWidth());
		assertEquals(30, got.getHeight());
		assertEquals("Tea", send.getStringExtra(Intent.EXTRA_SUBJECT));

		assertTrue(tap(A + "shared_protocol?title=Deal&url=" + URLEncoder.encode(S + "/p.htm", "UTF-8")));
		send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// shared_protocol shares its URL as plain text.
		assertEquals("text/plain", send.getType());
		assertEquals(S + "/p.htm", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(tap(A + "shared_protocol")); // a link without a query shares no text
		assertNull(shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
				.getStringExtra(Intent.EXTRA_TEXT));

		// a share whose picture answers 404 leaves the client free for the next request
		assertTrue(tap(A + "shared_pdt?pic=" + URLEncoder.encode(pic[0] + "gone", "UTF-8") + "&title=Tea&url=x"));
		Backend.settle(() -> Backend.next(page) != null);
		// The chooser started for the broken picture is consumed so later reads see fresh intents.
		shadowOf(page).getNextStartedActivity();
		boolean[] told = new boolean[1]; // a missing picture is told on the UI thread
		// A direct download of the missing picture must report null on the main looper.
		new ImageLoader(page).downloadImage(pic[0] + "gone", new File(page.getCacheDir(), "gone"),
				b -> told[0] = b == null && Looper.myLooper() == Looper.getMainLooper());
		Backend.settle(() -> told[0]);
		pic[0] = null;
		boolean[] done = new boolean[1];
		// A fresh upload must still complete after the failed download, showing the client is not
		// left busy.
		new ImageUploader().upload(page, png.getPath(), "file", (ok, url, tag, w, h) -> {
			done[0] = true;
			pic[0] = url;
		});
		Backend.settle(() -> done[0]);
		assertNotNull(pic[0]);
	}
}
