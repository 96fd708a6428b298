/*
 * Routes page navigations: every URL the WebView is about to load is tested against a chain of
 * substring checks, and a match becomes native work such as opening another activity, placing a
 * call, copying text, sharing, logging out or starting a payment check. Most branches build the
 * target page from the shop host plus values cut out of the intercepted URL, and return true so
 * the WebView does not load the original URL. Several branches also finish the current activity,
 * so the new screen replaces it instead of stacking on it. A URL that matches no check falls
 * through to the default WebViewClient handling.
 */
package com.raltalia.MayiSeller.View;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.SignUtil;
import com.raltalia.MayiSeller.Util.UrlUtil;
import com.raltalia.MayiSeller.request.ImageCallback;
import com.raltalia.MayiSeller.request.PayPasswordCheckRequest;
import com.raltalia.MayiSeller.request.PayPasswordCallback;
import com.raltalia.MayiSeller.request.ImageLoader;
import com.raltalia.MayiSeller.request.UpdateInviteListener;
import com.raltalia.MayiSeller.request.UpdateInvitePersonRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

class UrlOverrideClient extends WebViewClient {
	/**
	 * Path of the cached share image, set in the shared_pdt branch and read by that branch's
	 * download callback when it runs.
	 */
	String imgPath;

	/**
	 * Default shared preferences, fetched only in the logout branch.
	 */
	private SharedPreferences pref;
	final NewWebViewActivity activity;

	UrlOverrideClient(NewWebViewActivity a) {
		activity = a;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		AppUtil.logInfo("拦截URL", url);
		if (url.contains("tel:")) {
			// 电话
			String tel = url.substring(4);
			AppUtil.logInfo("tel", tel);
			activity.showDialog(tel);
			return true;
		} else if (url.contains("recent_comment")) {
			// 从用户界选择最近接受评论跳转到全部评论界面
			String[] ids = url.split("id=");
			Intent intent = new Intent(activity, NewWebViewActivity.class);
			intent.putExtra("url",
					"https://s.shop.example/comment/my_comment.htm?userId="
							+ ids[1]);
			intent.putExtra("title", "评论");
			activity.startActivity(intent);
			return true;
		} else if (url.contains("mobile_action/order_detail")) {
			// 从交易管理界面打开订单详情
			String orderNo = url.split("order_detail?")[1].split("=")[1];
			Intent intent = new Intent(activity, OrderDetailsActivity.class);
			intent.putExtra("url", "https://s.shop.example/order/" + orderNo
					+ ".htm?");
			AppUtil.logInfo("url", "https://s.shop.example/order/" + orderNo
					+ ".htm?");
			activity.startActivity(intent);
			return true;
		} else if (url.contains("comment_reply?")) {
			// Everything after cid= is taken as the comment id, including any later parameters.
			String commentId = url.split("cid=")[1];
			Intent intent = new Intent(activity, NewWebViewActivity.class);
			intent.putExtra("title", "回复评论");
			intent.putExtra(
					"url",
					"https://s.shop.example/comment/get_comment.htm?commentId="
							+ commentId);
			AppUtil.logInfo("回复评论",
					"https://s.shop.example/comment/get_comment.htm?commentId="
							+ commentId);
			activity.startActivity(intent);
			return true;
		} else if (url.contains("new_page?")) {
			try {
				// Example: a decoded new_page?url=/goods/list.htm&title=Goods gives
				// /goods/list.htm&title=Goods after url=, then the path /goods/list.htm and the
				// title Goods.
				String urlTitle = URLDecoder.decode(url, "UTF-8");
				String newUrl = urlTitle.split("url=")[1];
				String[] urlAndTitle = newUrl.split("&title=");
				Intent intent = new Intent(activity, NewWebViewActivity.class);
				intent.putExtra("url", "https://s.shop.example" + urlAndTitle[0]);
				intent.putExtra("title", urlAndTitle[1]);
				activity.startActivity(intent);
				AppUtil.logInfo("拦截Url", urlAndTitle[0]);
			} catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			return true;
		} else if (url.contains("end_check_goods")) {
			// The remainder after end_check_goods, for example ?acceptNo=5, is appended to
			// go_next.htm, and this activity closes so the receipt screen replaces it.
			String[] params = url.split("end_check_goods?");
			Intent intent = new Intent(activity, NewReceipt.class);
			intent.putExtra("url", "https://s.shop.example/goods/go_next.htm"
					+ params[1]);
			activity.startActivity(intent);
			activity.finish();
			AppUtil.logInfo("拦截Url",
					"https://s.shop.example/goods/go_next.htm" + params[1]);
			return true;
		} else if (url.contains("mobile_action/goods_check_next")) {
			// The acceptNo value is everything after acceptNo=, passed both as an extra and inside
			// the search page URL.
			String[] params = url.split("acceptNo=");
			Intent intent = new Intent(activity, SearchActivity.class);
			intent.putExtra("acceptNo", params[1]);
			intent.putExtra("url", "https://s.shop.example/goods/go_search.htm?acceptNo=" + params[1]);
			activity.startActivity(intent);
			activity.finish();
			AppUtil.logInfo("拦截Url",
					"https://s.shop.example/goods/go_next.htm" + params[1]);
			return true;
		} else if (url.contains("shippment")) {
			// 发货
			String[] params = url.split("orderSn=");
			// The orderSn value becomes the page path, so orderSn=S9 opens shippment/S9.htm.
			Intent intent = new Intent(activity, NewWebViewActivity.class);
			intent.putExtra("title", "发货");
			intent.putExtra("url", "https://s.shop.example/shippment/"
					+ params[1] + ".htm");
			activity.startActivity(intent);
			return true;
		} else if (url.contains("take_delivery_ok")) {
			activity.finish();
			return true;
		} else if (url.contains("mobile_action/transfer_ok")) {
			// The toast appears before the success page opens, and this activity then closes so
			// the success page replaces it.
			HashMap<String, String> params = UrlUtil.parseQuery(url);
			String no = params.get("no");
			AppUtil.showToast(activity, "调拨成功");

			Intent intent = new Intent(activity, NewWebViewActivity.class);
			intent.putExtra("title", "调拨成功");
			intent.putExtra("url",
					"https://s.shop.example/transfer/add_transfer_ok.htm?no="
							+ no);
			activity.startActivity(intent);
			activity.finish();
			return true;
		} else if (url.contains("mobile_action/transfer")) {
			String[] params = url.split("tn=");
			Intent intent = new Intent(activity, NewWebViewActivity.class);
			intent.putExtra("title", "收货汇总");
			intent.putExtra(
					"url",
					"https://s.shop.example/transfer/to_transfer_complete.htm?tn="
							+ params[1]);
			activity.startActivity(intent);
			return true;
		} else if (url.contains("mobile_action/carrier_track?")) {
			try {
				String urlTitle = URLDecoder.decode(url, "UTF-8");
				String[] newUrl = urlTitle.split("url=");
				// Only http and https targets open in a new page; any other scheme, or none at
				// all, is dropped by returning true.
				String scheme = Uri.parse(newUrl[1]).getScheme();
				if (!"http".equalsIgnoreCase(scheme)
						&& !"https".equalsIgnoreCase(scheme)) {
					return true;
				}

				Intent intent = new Intent(activity, NewWebViewActivity.class);
				intent.putExtra("url", newUrl[1]);

				intent.putExtra("title", "订单追踪");
				activity.startActivity(intent);
				AppUtil.logInfo("拦截Url", newUrl[0]);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return true;
		} else if (url.contains("take_delivery")) {
			// 立即收货
			String[] params = url.split("take_delivery");
			Intent intent = new Intent(activity, NewReceipt.class);
			intent.putExtra("url", "https://s.shop.example/goods/go_next.htm"
					+ params[1]);
			activity.startActivity(intent);

			activity.finish();

			AppUtil.logInfo("拦截Url",
					"https://s.shop.example/goods/go_next.htm" + params[1]);
			return true;
		} else if (url.contains("/mobile_action/copy_text")) {
			// the page sends the text URL-encoded
			String content = Uri.decode(url.split("text=")[1]);
			ClipboardManager copy = (ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			copy.setText(content);
			AppUtil.logInfo("copy", content);
			AppUtil.showToast(activity, "已复制到黏贴板");
			return true;
		} else if (url.contains("mobile_action/continue_add")) {
			Intent intent = new Intent(activity, AddCommodityActivity.class);
			intent.putExtra("type", "add");
			activity.startActivity(intent);
			activity.finish();
			return true;
		} else if (url.contains("/scan")) {
			Intent saoyisao_Intent = new Intent(activity, saoyisaoActivity.class);
			activity.startActivityForResult(saoyisao_Intent, 0);
			return true;
		} else if (url.contains("go_back")) {
			activity.finish();
			return true;
		} else if (url.contains("mobile_action/to_transfer_list")) {
			Intent intent = new Intent(activity, MyshopActivity.class);
			intent.putExtra("url",
					"https://s.shop.example/transfer/my_transfer.htm");
			intent.putExtra("title", "商品库存");
			intent.putExtra("from", "home");
			activity.startActivity(intent);
			activity.finish();
			return true;
		} else if (url.contains("/login.htm")) {
			AppUtil.showToast(activity, "登陆已过期,请重新登陆");
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			activity.finish();
			return true;
		} else if (url.contains("mobile_action/shared_pdt")) {
			try {
				// Decoding the whole URL first means parseQuery sees decoded values; if decoding
				// fails, the raw URL is parsed instead.
				url = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			final HashMap<String, String> params = UrlUtil.parseQuery(url);
			File dir = activity.getExternalCacheDir();
			// The cached file is named by SignUtil.md5 of the picture URL inside the external
			// cache dir.
			File imgFile = new File(dir, SignUtil.md5(params.get("pic")));
			imgPath = imgFile.getPath();
			ImageLoader imgLoader = new ImageLoader(activity);
			// The share sheet is built only inside the download callback, pointing OnekeyShare at
			// the file path stored in imgPath.
			imgLoader.downloadImage(params.get("pic"), imgFile,
					new ImageCallback() {

						@Override
						public void callback(Bitmap result) {
							ShareSDK.initSDK(activity);
							OnekeyShare oks = new OnekeyShare();
							oks.disableSSOWhenAuthorize();
							oks.setNotification(R.drawable.icon,
									activity.getString(R.string.app_name));

							// The page's url parameter serves as the title link, the text, the
							// link and the site link alike.
							oks.setTitle(params.get("title"));
							oks.setTitleUrl(params.get("url"));
							oks.setText(params.get("url"));
							oks.setUrl(params.get("url"));
							oks.setSite(activity.getString(R.string.app_name));
							oks.setSiteUrl(params.get("url"));
							oks.setImagePath(imgPath);
							oks.show(activity);
						}
					});
			return true;
		} else if (url.contains("shared_protocol")) {
			try {
				url = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			final HashMap<String, String> params = UrlUtil.parseQuery(url);
			ShareSDK.initSDK(activity);
			OnekeyShare oks = new OnekeyShare();
			oks.disableSSOWhenAuthorize();
			oks.setNotification(R.drawable.icon,
					activity.getString(R.string.app_name));
			oks.setTitle(params.get("title"));
			oks.setTitleUrl(params.get("url"));
			oks.setText(params.get("url"));
			oks.setUrl(params.get("url"));
			oks.setSite(activity.getString(R.string.app_name));
			oks.setSiteUrl(params.get("url"));
			oks.show(activity);
			return true;
		} else if (url.contains("mobile_action/accept_to_transfer")) {
			// The path value is URL-decoded and appended to the shop host, so
			// path=%2Fgoods%2Fa.htm opens /goods/a.htm there.
			String[] params = url.split("path=");
			try {
				String getUrl = URLDecoder.decode(params[1], "UTF-8");
				Intent intent = new Intent(activity, NewReceipt.class);
				intent.putExtra("url", "https://s.shop.example" + getUrl);
				activity.startActivity(intent);
				activity.finish();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return true;
		} else if (url.contains("mobile_action/to_my_mayi")) {
			Intent intent = new Intent(activity, NewWebViewActivity.class);
			intent.putExtra("url",
					"https://s.shop.example/set/my_mayi_warehouse.htm");
			intent.putExtra("title", "我的仓库");
			activity.startActivity(intent);
			activity.finish();
			return true;
		} else if (url.contains("mobile_action/contact_user")) {
			// When this page was opened from the message screen, it finishes instead of opening
			// another MessageActivity.
			if (!"message".equals(activity.from)) {
				try {
					url = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				Intent intent = new Intent(activity, MessageActivity.class);
				HashMap<String, String> params = UrlUtil.parseQuery(url);
				intent.putExtra("userId", params.get("userMixId"));
				intent.putExtra("headUrl", params.get("headPortraitUrl"));
				// The nickname is decoded a second time, after the whole URL was already decoded,
				// by the one-argument URLDecoder.decode, which uses the platform default charset.
				intent.putExtra("nickName",
						URLDecoder.decode(params.get("nickname")));
				activity.startActivity(intent);
			} else {
				activity.finish();
			}
			return true;

		} else if (url.contains("mobile_action/to_return")) {
			activity.finish();
			return true;
		} else if (url.contains("mobile_action/logout")) {
			// Session cookies are cleared and synced before the stored session values are removed,
			// so both the WebView and the preferences drop the login.
			CookieSyncManager.createInstance(activity);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			CookieSyncManager.getInstance().sync();
			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			// Each key is removed and committed synchronously in its own edit.
			pref.edit().remove("sessionId").commit();
			pref.edit().remove("headUrl").commit();
			pref.edit().remove("nickname").commit();
			pref.edit().remove("userId").commit();
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			activity.finish();
			return true;
		} else if (url.contains("mobile_action/search_goods")) {
			Intent intent = new Intent(activity, SearchActivity.class);
			HashMap<String, String> params = UrlUtil.parseQuery(url);
			// A missing params value becomes the empty string, so SearchActivity always receives
			// the extra.
			if (params.get("params") != null) {
				intent.putExtra("params", params.get("params"));
			} else {
				intent.putExtra("params", "");
			}
			intent.putExtra("url",
					"https://s.shop.example/distribution/go_search.htm");
			activity.startActivity(intent);
			return true;
		} else if (url.contains("mobile_action/invite_distribution")) {
			activity.showDistriDialog();
			return true;

		} else if (url.contains("mobile_action/invite_complete")) {
			HashMap<String, String> params = UrlUtil.parseQuery(url);
			// A public invite, with isPublic equal to 1, just closes; otherwise the decoded
			// invitePerson is sent with the activity's protocolId, and the page closes only when
			// the request reports success, staying open on failure.
			if ("1".equals(params.get("isPublic"))) {
				activity.finish();
				return true;
			} else {// 不是公开
				String invitePerson = params.get("invitePerson");
				invitePerson = URLDecoder.decode(invitePerson);
				new UpdateInvitePersonRequest(activity).updateInvitePerson(
						invitePerson, activity.protocolId,
						new UpdateInviteListener() {

							@Override
							public void isSuccess(boolean isSuccess) {
								if (isSuccess) {
									activity.finish();
								}

							}
						});
				return true;
			}
		} else if (url.contains("mobile_action/continu_invite")) {
			HashMap<String, String> params = UrlUtil.parseQuery(url);
			Intent intent = new Intent(activity, NewWebViewActivity.class);
			intent.putExtra(
					"url",
					"https://s.shop.example/distribution/add_protocol_success.htm?protocolId="
							+ params.get("protocolId"));
			intent.putExtra("title", "邀请朋友分销");
			activity.startActivity(intent);
			activity.finish();
			return true;
		} else if (url.contains("mobile_action/topay")) {
			HashMap<String, String> params = UrlUtil.parseQuery(url);
			String orderSn = params.get("orderSn");
			AppUtil.logInfo("orderSn", orderSn);
			Intent intent = new Intent(activity, NewWebViewActivity.class);
			intent.putExtra("url",
					"https://s.shop.example/order/order_topay.htm?orderSn="
							+ orderSn);
			intent.putExtra("title", "支付订单");
			activity.startActivity(intent);
			return true;
		} else if (url.contains("mobile_action/distribution_orders")) {
			HashMap<String, String> params = UrlUtil.parseQuery(url);
			String orderSn = params.get("orderSn");
			AppUtil.logInfo("orderSn", orderSn);
			Intent intent = new Intent(activity, NewWebViewActivity.class);
			intent.putExtra("url",
					"https://s.shop.example/order/distribution_orders.htm?orderSn="
							+ orderSn);
			intent.putExtra("title", "分销单");
			activity.startActivity(intent);
			return true;
		} else if (url.contains("user_info")) {
			// The value after the first id= becomes the userId for the basic info page.
			String[] params = url.split("id=");
			Intent intent = new Intent(activity, NewWebViewActivity.class);
			intent.putExtra("url", "https://s.shop.example/user/basic_info.htm?"
					+ "userId=" + params[1]);

			intent.putExtra("title", "用户基本资料");
			activity.startActivity(intent);
			return true;
		} else if (url.contains("mobile_action/yepay")) {
			// fkSn, description, amount
			HashMap<String, String> params = UrlUtil.parseQuery(url);
			final String fkSn = params.get("fkSn");
			final String description = URLDecoder.decode(params
					.get("description"));
			final String amount = params.get("amount");
			AppUtil.logInfo(fkSn, description + ":" + amount);

			// The pay screen opens only if the check reports that a pay password exists; otherwise
			// nothing further happens, though true has already been returned. Request code 7 marks
			// its result.
			PayPasswordCheckRequest ppcr = new PayPasswordCheckRequest(activity);
			ppcr.checkPayPassword(new PayPasswordCallback() {
				@Override
				public void isSuccess(boolean hasPassword) {
					if (hasPassword) {
						Intent pay_intent = new Intent(activity,
								PayActivity.class);
						pay_intent.putExtra("from", "otherOrder");
						pay_intent.putExtra("orderSn", fkSn);
						pay_intent.putExtra("description", description);
						pay_intent.putExtra("amount", amount);
						activity.startActivityForResult(pay_intent, 7);
					}
				}
			});
			return true;
		} else if (url.contains("/alipay/alipay_return")) {
			// Closes the activity but does not return, so this URL still goes on to the default
			// handling below.
			activity.finish();
		}

		// 当支付宝支付完后，直接结束这个WebView

		return super.shouldOverrideUrlLoading(view, url);
	}
}
