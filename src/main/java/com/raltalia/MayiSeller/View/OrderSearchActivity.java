/*
 * Searches the seller's orders: the keyword typed into the EditText is encoded as the "sw"
 * parameter of the fixed my-order page and loaded into the WebView, and links that page opens are
 * mapped to native screens. The count field keeps repeated editor actions from starting new loads:
 * a search sets it to 1, and it returns to 0 only when a page reaches full progress. setViews
 * configures the WebView and both clients, and setListeners wires the back button and the editor
 * action.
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@SuppressLint("SetJavaScriptEnabled")
public class OrderSearchActivity extends Activity {
  /**返回*/
  private RelativeLayout backRl;
  
  private WebSettings webSettings;
  /**
   * Base search page, fixed in onCreate; nothing is loaded until the first editor action.
   */
  String url;
  PullToRefreshScrollView mPullRefreshScrollView;
  EditText et;
  WebView webview;
  /**
   * 0 means a search may start; 1 means a load started by a search is still under way.
   */
  int count=0;
	private void setListeners()
	{
		backRl.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
				// Ignores the editor action while a search is loading, since one key press can
				// raise more than one action, e.g. "a b" loads "?sw=a%20b" once.
				if(count==0)
				{
					count=1;
					String keyword = et.getText().toString();
					String searchUrl = url+"?sw="+Uri.encode(keyword);
					webview.loadUrl(searchUrl);
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
	}
	
	private void setViews()
	{
		backRl=(RelativeLayout)findViewById(R.id.setshop_back_rl);
		et=(EditText)findViewById(R.id.search_et);
		webview=(WebView)findViewById(R.id.search_wv);
		new MobclickAgentJSInterface(OrderSearchActivity.this, webview, new WebChromeClient());
		webSettings = webview.getSettings();
		webSettings.setUserAgentString(MyApplication.appInfoJson);// 设置Agent
		webSettings.setJavaScriptEnabled(true);
		webview.requestFocus();
		webview.requestFocusFromTouch();//获得焦点
		webview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int oldScrollY = webview.getScrollY();
					webview.scrollTo(webview.getScrollX(), webview.getScrollY()+1);
					webview.scrollTo(webview.getScrollX(), oldScrollY);
					break;
				}
				return false;
			}
		});
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient(){
			//复写shouldOverrideUrlLoading()方法，使得打开网页时不调用系统浏览器， 而是在本WebView中显示：
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String newUrl)
			{
				AppUtil.logInfo("拦截URL", newUrl);
				if(newUrl.contains("/mobile_action/check_goods"))
				{
					// If decoding fails, the raw URL is split instead.
					String newPageUrl=newUrl;
					try {
						newPageUrl=  URLDecoder.decode(newUrl, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Everything after "path=" is appended to the fixed host, and this search
					// screen closes once the goods-check screen has started.
					String[] arr=newPageUrl.split("path=");
					Intent intent=new Intent(OrderSearchActivity.this,NewWebViewActivity.class);
					intent.putExtra("url", "https://s.seller.example"+arr[1]);
					intent.putExtra("title", "商品清点");
					AppUtil.logInfo("url",arr[1]);
					startActivity(intent);
					finish();
				}
			  else if(newUrl.contains("mobile_action/order_detail"))
			  {
					// split takes a regular expression, so "?" makes the final "l" optional rather
					// than matching itself, e.g. ".../order_detail?orderSn=123" gives
					// "?orderSn=123", then "123", and the page "/order/123.htm?"; this screen
					// stays open.
					String[] arr=newUrl.split("order_detail?");
					String[] keyValue=arr[1].split("=");
					Intent intent=new Intent(OrderSearchActivity.this,OrderDetailsActivity.class);
					intent.putExtra("url","https://s.seller.example/order/"+keyValue[1]+".htm?");
					AppUtil.logInfo("url", "https://s.seller.example/order/"+keyValue[1]+".htm?");
					startActivity(intent);
			  }
			  else if (newUrl.contains("mobile_action/navi_title?")) {

				}
			  else if(newUrl.contains("new_page?"))
			  {
				  try {
					    String newPageUrl =  URLDecoder.decode(newUrl, "UTF-8");						
						String[] arr=newPageUrl.split("url=");
						String[] urlAndTitle=arr[1].split("&title=");
						Intent intent=new Intent(OrderSearchActivity.this,NewWebViewActivity.class);
						intent.putExtra("url", "https://s.seller.example"+urlAndTitle[0]);
						intent.putExtra("title", urlAndTitle[1]);
						startActivity(intent);
						AppUtil.logInfo("拦截Url",urlAndTitle[0]);
					   } catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
				  }
			  }
			else if(newUrl.contains("go_back"))
			{
				finish();
			}
			else if(newUrl.contains("/login.htm"))
			{
				AppUtil.showToast(OrderSearchActivity.this, "登陆已过期,请重新登陆");
				Intent intent=new Intent(OrderSearchActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
			else
			{
			  // Only links matching none of the keys above are left to the default handling; all
			  // the others reach the return true below.
			  return super.shouldOverrideUrlLoading(view, newUrl);
			}
				return true;
			}
		});
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

		// Replaces the chrome client set above; when a page reaches full progress, it runs
		// RefreshTask and re-enables searching by resetting count.
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					new RefreshTask(mPullRefreshScrollView).execute();
					count=0;
				}
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordersearch);
		url="https://s.seller.example/order/my_order.htm";
		setViews();
		setListeners();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpUtil.reset();
	}
	@Override
    protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// no view holds focus: no keyboard to hide
		if (getCurrentFocus() == null) {
			return super.onTouchEvent(event);
		}
		 //点击空白位置，隐藏软键盘
    	 InputMethodManager mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	 return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 
	}
}
