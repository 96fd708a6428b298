/*
 * Shows a web page listing users in a WebView and lets a typed keyword reload it as a search. It
 * also intercepts links from the page to open other screens, go back, return to login, or store a
 * chosen user on MyApplication before closing. onCreate picks the base url from the launching
 * Intent, then setViews builds and loads the WebView, and then setListeners wires the back button
 * and the keyword box. The count field is shared state between the keyword listener, which sets it
 * to 1, and the progress callback, which resets it to 0 when a page finishes.
 */
package com.raltalia.MayiSeller.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;
import cn.sharesdk.analysis.MobclickAgentJSInterface;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.RefreshTask;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.Util.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 选择用户页面
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class UserSearchActivity extends Activity
{

	/*
	 * 返回按钮
	 */
	private RelativeLayout backRl;
	/*
	 * 输入搜索信息
	 */
	EditText et;
	/*
	 * WebView对象
	 */
	WebView webview;
	private WebSettings webSettings;
	private Intent intent;
	/**
	 * 加载页
	 */
	PullToRefreshScrollView mPullRefreshScrollView;

	/**
	 * Base page address chosen in onCreate; it is also the prefix of every search URL built from
	 * the keyword box.
	 */
	String url;

	/**
	 * Search gate: 0 lets the next editor action load a search, and 1 ignores further actions
	 * until onProgressChanged sees a load reach 100 and sets it back to 0.
	 */
	int count = 0;

	/**
	 * 监听事件
	 */
	private void setListeners()
	{
		backRl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				UserSearchActivity.this.finish();
			}
		});
		et.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(final TextView v, final int actionId,
					final KeyEvent event)
			{
				if (count == 0)
				{
					count = 1;
					String keyword = et.getText().toString();
					// Picks the separator from the base url, so the invite address that already
					// holds "?type=invite" gets "&sw=" while the plain one gets "?sw="; a keyword
					// "a b" is appended as "a%20b".
					String searchUrl =
							url + (url.contains("?") ? "&sw=" : "?sw=") + Uri.encode(keyword);
					webview.loadUrl(searchUrl);
				}
				// Returning false leaves the event unconsumed, so the default handling of the
				// editor action still runs.
				return false;
			}
		});

	}

	/**
	 * 获取组件，初始化设置
	 */
	private void setViews()
	{
		backRl =
				(RelativeLayout) findViewById(R.id.setshop_back_rl);
		et = (EditText) findViewById(R.id.search_et);
		webview = (WebView) findViewById(R.id.search_wv);
		new MobclickAgentJSInterface(UserSearchActivity.this, webview,
				new WebChromeClient());
		// 取得WebView的属性集合
		webSettings = webview.getSettings();
		// 设置webview的useragent
		webSettings.setUserAgentString(MyApplication.appInfoJson);
		// 启用JavaScript
		webSettings.setJavaScriptEnabled(true);
		webview.requestFocus();
		webview.requestFocusFromTouch();
		webview.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(final View v, final MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						// Nudges the scroll position down one pixel and straight back, so the net
						// position is unchanged; onTouch returns false so the WebView still
						// receives the touch.
						final int oldScrollY = webview.getScrollY();
						webview.scrollTo(webview.getScrollX(),
								webview.getScrollY() + 1);
						webview.scrollTo(webview.getScrollX(), oldScrollY);
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						break;
					default:
						break;
				}
				return false;

			}
		});
		webview.setWebChromeClient(new WebChromeClient());
		// 使用webView加载指定的网页
		webview.loadUrl(url);
		webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url)
			{
				// Returning true stops the WebView from loading the URL itself; branches are
				// tested in order, so a URL matching several patterns takes the first one.
				boolean isOverLoad = false;
				AppUtil.logInfo("拦截URL", url);
				if (url.contains("mobile_action/navi_title?"))
				{
					isOverLoad = true;
				}
				else if (url.contains("new_page?"))
				{
					try
					{
						String decoded = URLDecoder.decode(url, "UTF-8");
						// For a decoded URL ending "new_page?url=/a.htm&title=T", split is
						// {"/a.htm", "T"}; without "url=" or "&title=", indexing past the array
						// throws and the catch below swallows it, so no screen opens.
						String[] split = decoded.split("url=")[1].split("&title=");
						Intent intent =
								new Intent(UserSearchActivity.this,
										NewWebViewActivity.class);
						intent.putExtra("url",
								"https://s.shop-portal.example" + split[0]);
						intent.putExtra("title", split[1]);
						startActivity(intent);
						AppUtil.logInfo("拦截Url", split[0]);
					}
					catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e)
					{
						e.printStackTrace();
					}
					// Set even when parsing failed, so a new_page link is never loaded inside this
					// WebView.
					isOverLoad = true;
				}
				else if (url.contains("go_back"))
				{
					finish();
					isOverLoad = true;
				}
				else if (url.contains("user_order?"))
				{
					// Takes everything after the first "id=" up to any later "id=", so
					// "user_order?id=42" yields userId 42.
					String[] split = url.split("id=");
					Intent intent =
							new Intent(UserSearchActivity.this,
									NewWebViewActivity.class);
					intent.putExtra("url",
							"https://s.shop-portal.example/user/user_order.htm?userId="
									+ split[1]);
					intent.putExtra("title", "我的用户");
					startActivity(intent);
					isOverLoad = true;
				}
				else if (url.contains("/login.htm"))
				{
					AppUtil.showToast(UserSearchActivity.this, "登陆已过期,请重新登陆");
					Intent intent =
							new Intent(UserSearchActivity.this,
									LoginActivity.class);
					startActivity(intent);
					finish();
					isOverLoad = true;
				}
				else if(url.contains("mobile_action/selected_user")){
					// The query's params and userJson values are left on MyApplication static
					// fields when this screen closes; either may be null if missing.
					HashMap<String,String> urlParse = UrlUtil.parseQuery(url);
					MyApplication.selectedUserParams = urlParse.get("params");
					MyApplication.selectedUserJson = urlParse.get("userJson");
					UserSearchActivity.this.finish();
					return true;
				}
				else
				{
					// Any other URL falls back to the WebViewClient default decision.
					isOverLoad =
							super.shouldOverrideUrlLoading(view, url);
				}
				return isOverLoad;
			}
		});
		mPullRefreshScrollView = (PullToRefreshScrollView) this
				.findViewById(R.id.pull_refresh_scrollview);
		webview.setWebChromeClient(new WebChromeClient()
		{

			@Override
			public void onProgressChanged(final WebView view,
					final int newProgress)
			{
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100)
				{
					// A finished load ends the pull-to-refresh animation and reopens the search
					// gate.
					new RefreshTask(mPullRefreshScrollView).execute();
					count = 0;
				}
			}
		});
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.usersearch);
		intent = getIntent();
		// Only the presence of the "from" extra matters; its value is never read.
		if (intent.hasExtra("from"))
		{
			url =
					"https://s.shop-portal.example/user/my_user.htm?type=invite";
		}
		else
		{
			url =
					"https://s.shop-portal.example/user/my_user.htm";
		}
		// url must be set before setViews loads it, and setViews must run before setListeners,
		// which uses the views it finds.
		setViews();
		setListeners();
	}



	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		HttpUtil.reset();
	}

	@Override
    protected void onPause() {
        super.onPause();
        //统计时长
        MobclickAgent.onPause(this);
    }

	@Override
    protected void onResume() {
        super.onResume();
        //统计时长
        MobclickAgent.onResume(this);
    }

	/**
	 * 触屏事件，收回虚拟键盘
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		// no view holds focus: no keyboard to hide
		if (getCurrentFocus() == null) {
			return super.onTouchEvent(event);
		}
		InputMethodManager imm =
				(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Reached only for touches that no view consumed; hides the keyboard of the focused view
		// and reports the hide call's result as the handled flag instead of calling super.
		return imm.hideSoftInputFromWindow(this.getCurrentFocus()
				.getWindowToken(), 0);
	}

}
