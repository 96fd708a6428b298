/*
 * Shows a remote web page in a WebView inside a pull-to-refresh scroll view, and turns the links
 * that page opens into native screens, clipboard copies, outside views and share dialogs. onCreate
 * loads two animations, then setViews finds the views, configures the WebView, installs the
 * link-intercepting client and loads the first page, and setListeners wires the back, refresh,
 * scroll and add-button handlers. That order matters because setListeners reads views that
 * setViews assigns and replaces the chrome client it set. The page can also call sendJson through
 * a JavaScript object named Android, which reads the type captured when a to_transfer link was
 * intercepted.
 */
package com.raltalia.MayiSeller.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;
import cn.sharesdk.analysis.MobclickAgentJSInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.RefreshTask;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.Util.SignUtil;
import com.raltalia.MayiSeller.Util.UrlUtil;
import com.raltalia.MayiSeller.request.ImageCallback;
import com.raltalia.MayiSeller.request.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

public class MyshopActivity extends Activity {
	/**
	 * Static, so each new instance overwrites it and it always points at the WebView of the latest
	 * activity created; headTv behaves the same way.
	 */
	public static WebView webview;
	ImageView addnewIv;
	/**
	 * Holds the first query segment of an intercepted to_transfer link when that segment contains
	 * "type", for example "type=2", and is appended to the transfer page address in sendJson.
	 */
	String type;
	private WebSettings webSettings;
	private RelativeLayout backRl;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView scrollView;
	int downY;
	public static TextView headTv;
	/**
	 * Registered on the WebView under the name Android; it keeps the activity so it can start the
	 * next screen and close this one.
	 */
	public class WebAppInterface {
		final MyshopActivity activity;
		Context mContext;
		/** Instantiate the interface and set the context */
		WebAppInterface(MyshopActivity activty, Context c) {
			this.activity = activty;
			mContext = c;
		}

		/** Opens the transfer page with the JSON handed over by the web page */
		@JavascriptInterface
		public void sendJson(String json) {
			
			AppUtil.logInfo("json", json);
			try {
				// The JSON is percent-encoded so it can travel as a single query parameter value
				// in the next page's address.
				json = URLEncoder.encode(json, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			if (json != null) {
				Intent intent = new Intent(activity, NewWebViewActivity.class);
				intent.putExtra("url",
						"https://s.seller.example/transfer/to_transfer.htm" + activity.type + "&json="
								+ json);
				intent.putExtra("title", "订单追踪");
				activity.startActivity(intent);
				// The activity finishes after handing off, so going back from the transfer page
				// skips this screen.
				activity.finish();
				AppUtil.logInfo("拦截Url", "https://s.seller.example/transfer/to_transfer.htm" + activity.type + "&json="
									+ json);
			}
		}

	}
	/**
	 * Records whether the add button is showing, so each show or hide animation runs once per
	 * change of direction rather than on every scroll event.
	 */
	boolean topisshow=false;
	Animation fromAlpha,toAlpha;
	private void setListeners() {
		backRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyshopActivity.this.finish();
			}
		});
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				 // A pull reloads the page; the chrome client set below then runs RefreshTask once
				 // loading reaches 100 percent.
				 webview.reload();
			}
		});
		scrollView=mPullRefreshScrollView.getRefreshableView();
		scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			
			@Override
			public void onScrollChange(View v, int l, int t, int oldl, int oldt) {
				// Scrolling up hides the button; scrolling down past 100 pixels shows it. Example:
				// t=150, oldt=140 while hidden shows it, then t=145, oldt=150 hides it again.
				if(t<oldt&&topisshow){
					addnewIv.startAnimation(fromAlpha);
					addnewIv.setVisibility(View.GONE);
					addnewIv.setClickable(false);
					topisshow=false;
					AppUtil.logInfo("收起", (downY-50)+"，"+t);
				}else if(t>100&&t>oldt&&!topisshow){
					addnewIv.startAnimation(toAlpha);
					addnewIv.setVisibility(View.VISIBLE);
					addnewIv.setClickable(true);
					topisshow=true;
					AppUtil.logInfo("弹出", (downY)+"，"+t);
				}
			}
		});
		// Returns false so the pull view still handles the touch; within this class downY only
		// feeds the log messages.
		mPullRefreshScrollView.setOnTouchListener(new View.OnTouchListener() {
			
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							downY=scrollView.getScrollY();
							AppUtil.logInfo("按下", downY+"");
						}
						return false;
					}
				});
		// Replaces the plain chrome client set in setViews, which is why setListeners must run
		// after setViews.
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					new RefreshTask(mPullRefreshScrollView).execute();
				}
			}

		});
		// Starts the commodity screen with type "add", as opposed to the "modify" path taken from
		// intercepted links.
		addnewIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyshopActivity.this,
						AddCommodityActivity.class);
				intent.putExtra("type", "add");
				startActivity(intent);
			}
		});

	}
	private void setViews() {
		addnewIv = (ImageView) findViewById(R.id.myshop_addshop_iv);
		backRl=(RelativeLayout) findViewById(R.id.addshop_back_rl);
		webview=(WebView) findViewById(R.id.myshop_wv);
		new MobclickAgentJSInterface(this, webview, new WebChromeClient());
		// JavaScript in the page reaches WebAppInterface through the global name Android.
		webview.addJavascriptInterface(new WebAppInterface(this,this), "Android");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		headTv=(TextView) findViewById(R.id.myshop_head_tv);
		AppUtil.logInfo("屏幕高度", dm.heightPixels+"");
		webSettings = webview.getSettings();
		// The user agent string is replaced wholesale by the application's info JSON rather than
		// extended.
		webSettings.setUserAgentString(MyApplication.appInfoJson);
		webSettings.setJavaScriptEnabled(true);
		webview.requestFocus();
		webview.requestFocusFromTouch();
		webview.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Nudge the scroll position by one pixel and restore it
					int scrollY = webview.getScrollY();
					// Scrolls one pixel down and straight back on every touch-down, so the visible
					// position ends where it began; returning false leaves the event to the
					// WebView.
					webview.scrollTo(webview.getScrollX(),
							webview.getScrollY() + 1);
					webview.scrollTo(webview.getScrollX(), scrollY);
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				return false;
			}
		});

		// Temporary: setListeners installs the client that finishes pull-to-refresh.
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient() {
			// Shared by all three share branches; each branch assigns it before its download
			// starts and the callback reads it later.
			String imgPath;
			@Override
			@SuppressLint("NewApi")
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppUtil.logInfo("拦截Url", url);
				boolean flag;
				if (url.contains("mobile_action/edit_shop")) {
					Intent intent = new Intent(MyshopActivity.this,
							ModifyShopActivity.class);
					intent.putExtra("from", "main");
					startActivity(intent);
					flag = true;
				}else if (url.contains("mobile_action/modify?")) {
					// Everything after the first "id=" becomes the id, so
					// ".../mobile_action/modify?id=42" yields "42".
					String[] urlarray = url.split("id=");
					String id = urlarray[1];
					Intent intent = new Intent(MyshopActivity.this,
							ModifyCommodityActivity.class);
					intent.putExtra("type", "modify");
					intent.putExtra("id", id);
					AppUtil.logInfo("id", id);
					startActivity(intent);
					flag = true;
				}else if(url.contains("/mobile_action/copy_text")){
					String[] urlarray = url.split("text=");
					// the page sends the text URL-encoded
					String txt = Uri.decode(urlarray[1]);
					ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(txt);
					AppUtil.logInfo("copy", txt);
					AppUtil.showToast(MyshopActivity.this, "已复制到黏贴板");
					flag = true;
				}else if(url.contains("new_page?")){
					try {
						// The whole link is decoded first, so encoded "url=" and "&title="
						// separators become visible to the splits below.
						url=URLDecoder.decode(url, "UTF-8");
						String[] urlarray = url.split("url=");
						// For "new_page?url=/x.htm&title=T" the new screen gets the site root plus
						// "/x.htm" and the title "T"; when a separator is missing, the caught
						// exception skips the screen but the link is still consumed.
						String[] darray=urlarray[1].split("&title=");
						Intent intent = new Intent(MyshopActivity.this,
								NewWebViewActivity.class);
						intent.putExtra("url","https://s.seller.example"+ darray[0]);
						intent.putExtra("title",darray[1]);
						startActivity(intent);
						AppUtil.logInfo("拦截Url",darray[0]);
						AppUtil.logInfo("拦截Url", "https://s.seller.example"+darray[0]);
					} catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
					flag = true;
				}else if(url.contains("to_in_out")){
					try {
						url=URLDecoder.decode(url, "UTF-8");
						String[] urlarray = url.split("productGoodsId=");
						Intent intent = new Intent(MyshopActivity.this,
								NewWebViewActivity.class);
						// The product id is built into the page name, so productGoodsId=7 opens
						// the to_in_out_7 page.
						intent.putExtra("url","https://s.seller.example/transfer/to_in_out_"+ urlarray[1]+".htm");
						intent.putExtra("title","入出库明细");
						startActivity(intent);
						AppUtil.logInfo("拦截Url", "https://s.seller.example/transfer/to_in_out_"+urlarray[1]+".htm");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					flag = true;
				}else if(url.contains("?tgt=")){
					String[] urlarray = url.split("//?tgt=");
				    Intent intent = new Intent();
					
				    // The first piece of the split link is handed to whatever installed app
				    // handles ACTION_VIEW for it.
				    intent.setAction("android.intent.action.VIEW");   
				    intent.setData(Uri.parse(urlarray[0]));
					startActivity(intent);
					flag = true;
				}else if(url.contains("mobile_action/shared_goods")){
					try {
						url=URLDecoder.decode(url, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					final HashMap<String, String> map=UrlUtil.parseQuery(url);
					// The cache file is named by the MD5 of the picture URL, so the same picture
					// always maps to the same file in external cache.
					File file=new File(MyshopActivity.this.getExternalCacheDir(), SignUtil.md5(map.get("pic")));
					imgPath = file.getPath();
					ImageLoader loader=new ImageLoader(MyshopActivity.this);
					// The share dialog is built only inside the download callback, after the
					// picture has had a chance to reach imgPath.
					loader.downloadImage(map.get("pic"), file, new ImageCallback() {
						
						@Override
						public void callback(Bitmap bmp) {
							ShareSDK.initSDK(MyshopActivity.this);
							OnekeyShare oks = new OnekeyShare();
							oks.disableSSOWhenAuthorize();
							oks.setNotification(R.drawable.ic_launcher,
									MyshopActivity.this.getString(R.string.app_name));
							oks.setTitle(map.get("title"));
							oks.setTitleUrl(map.get("url"));
							oks.setText(map.get("url"));
							oks.setImagePath(imgPath);
							oks.setImageUrl(map.get("url"));
							oks.setUrl(map.get("url"));
							oks.setSite(MyshopActivity.this
									.getString(R.string.app_name));
							oks.setSiteUrl(map.get("url"));
							oks.show(MyshopActivity.this);
						}
					});
					flag=true;
				}else if(url.contains("mobile_action/shared_pdt")){
					try {
						url=URLDecoder.decode(url, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					final HashMap<String, String> map=UrlUtil.parseQuery(url);
					File file=new File(MyshopActivity.this.getExternalCacheDir(), SignUtil.md5(map.get("pic")));
					imgPath = file.getPath();
					ImageLoader loader=new ImageLoader(MyshopActivity.this);
					loader.downloadImage(map.get("pic"), file, new ImageCallback() {
						
						@Override
						public void callback(Bitmap bmp) {
							ShareSDK.initSDK(MyshopActivity.this);
							OnekeyShare oks = new OnekeyShare();
							oks.disableSSOWhenAuthorize();
							oks.setNotification(R.drawable.ic_launcher,
									MyshopActivity.this.getString(R.string.app_name));
							oks.setTitle(map.get("title"));
							oks.setTitleUrl(map.get("url"));
							oks.setText(map.get("url"));
							oks.setImagePath(imgPath);
							oks.setImageUrl(map.get("url"));
							oks.setUrl(map.get("url"));
							oks.setSite(MyshopActivity.this
									.getString(R.string.app_name));
							oks.setSiteUrl(map.get("url"));
							oks.show(MyshopActivity.this);
							
						}
					});
					flag=true;
				}else if(url.contains("mobile_action/shared_shop")){
					
					try {
						url=URLDecoder.decode(url, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					final HashMap<String, String> map=UrlUtil.parseQuery(url);
					File file=new File(MyshopActivity.this.getExternalCacheDir(), SignUtil.md5(map.get("pic")));
					imgPath = file.getPath();
					ImageLoader loader=new ImageLoader(MyshopActivity.this);
					loader.downloadImage(map.get("pic"), file, new ImageCallback() {
						
						@Override
						public void callback(Bitmap bmp) {
							ShareSDK.initSDK(MyshopActivity.this);
							OnekeyShare oks = new OnekeyShare();
							oks.disableSSOWhenAuthorize();
							oks.setNotification(R.drawable.ic_launcher,
									MyshopActivity.this.getString(R.string.app_name));
							oks.setTitle(map.get("title"));
							oks.setTitleUrl(map.get("url"));
							oks.setText(map.get("url"));
							// only attach the local image when the download succeeded
							if (bmp != null) {
								oks.setImagePath(imgPath);
							}
							oks.setImageUrl(map.get("url"));
							oks.setUrl(map.get("url"));
							oks.setSite(MyshopActivity.this
									.getString(R.string.app_name));
							oks.setSiteUrl(map.get("url"));
							oks.show(MyshopActivity.this);
						}
					});
					flag=true;
				} else {
					// These header checks are not exclusive: "goods/my_goods_up_down" also
					// contains "goods/my_goods", so both run and the later text stays.
					if (url.contains("transfer/my_transfer_all")) {
						headTv.setText("商品库存");
					}
					if(url.contains("goods/my_goods")){
						headTv.setText("我的商品");
					}
					if (url.contains("goods/my_goods_up_down")) {
						headTv.setText("上架/下架商品");
					}
					// The split text is a regular expression, and the second piece is expected to
					// hold the query string.
					if (url.contains("to_transfer")) {
						String[] strarry = url.split("to_transfer?");
						String params = strarry[1];
						String[] ps = params.split("&");
						// Only a first parameter containing "type" is kept; otherwise type stays
						// as it was.
						if (ps[0].contains("type")) {
							type = ps[0];
						}
						// Asks the page to run its getJson function instead of following the link;
						// sendJson is the method the page can call back with the result.
						webview.loadUrl("javascript:getJson()");
						flag = true;
					} else if (url.contains("/login.htm")) {
						AppUtil.showToast(MyshopActivity.this, "登陆已过期,请重新登陆");
						Intent intent = new Intent(MyshopActivity.this,
								LoginActivity.class);
						startActivity(intent);
						MyshopActivity.this.finish();
						flag = true;
					}
					else {
						// The default WebViewClient returns false here, so every other link loads
						// inside this WebView.
						flag = super.shouldOverrideUrlLoading(view, url);
					}
				}
				return flag;
			}
		});
		// A caller that supplies "from" also chooses the first page and its header title;
		// otherwise the goods list page opens with the layout's default header.
		Intent intent = getIntent();
		if (intent.hasExtra("from")) {
			Bundle bd = intent.getExtras();
			String url = bd.getString("url");
			String title = bd.getString("title");
			headTv.setText(title);
			webview.loadUrl(url);
		} else {
			webview.loadUrl("https://s.seller.example/goods/my_goods.htm");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myshopfragment);
		// Loaded before setViews and setListeners because the scroll listener plays these
		// animations.
		fromAlpha = AnimationUtils.loadAnimation(this, R.anim.alphafrom);
		toAlpha=AnimationUtils.loadAnimation(this, R.anim.alphato);
		setViews();
		setListeners();

	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after the activity is torn down, so it applies to whatever state HttpUtil keeps
		// beyond this screen.
		HttpUtil.reset();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call below so the analytics agent sees each visible period of
		// this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
