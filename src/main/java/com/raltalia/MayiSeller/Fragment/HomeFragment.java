/*
 * Hosts the seller home page in a WebView inside a pull-to-refresh scroll view and turns certain
 * page links into native navigation. onActivityCreated runs setViews, which configures and loads
 * the WebView, and then setListeners, which attaches the URL interceptor, the refresh listener and
 * the progress watcher. Intercepted links switch MainActivity's pager and retint its static tab
 * icons and labels, load a page into another screen's static WebView, fetch pickup points, or open
 * a separate activity. All other links load normally.
 */
package com.raltalia.MayiSeller.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.ReceiveBean;
import com.raltalia.MayiSeller.Control.ReceiveControl;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.RefreshScrollView;
import com.raltalia.MayiSeller.Util.ContentUtil;
import com.raltalia.MayiSeller.View.DelivergoodsActivity;
import com.raltalia.MayiSeller.View.DialogActivity;
import com.raltalia.MayiSeller.View.LoginActivity;
import com.raltalia.MayiSeller.View.MainActivity;
import com.raltalia.MayiSeller.View.MyshopActivity;
import com.raltalia.MayiSeller.View.OrderformActivity;
import com.raltalia.MayiSeller.View.UserActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class HomeFragment extends Fragment{
	private WebSettings webSettings;
	public WebView webview;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private View view = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.homefragment, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setViews();
		setListeners();
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		ContentUtil.makeLog("fragment", "ishint");
	}
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void setViews(){
		webview = (WebView) view.findViewById(R.id.home_wv);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		ContentUtil.makeLog("屏幕高度",""+dm.heightPixels);
		webSettings = webview.getSettings();
		// The whole user-agent string is replaced by MyApplication.appInfoJson, so the page
		// receives that value instead of the default browser agent.
		webSettings.setUserAgentString(MyApplication.appInfoJson);
		webSettings.setJavaScriptEnabled(true);
		webview.requestFocus();
		webview.requestFocusFromTouch();
		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 轻微滚动一下以让WebView获取焦点
					int temp_ScrollY = webview.getScrollY();
					webview.scrollTo(webview.getScrollX(), webview.getScrollY() + 1);
					webview.scrollTo(webview.getScrollX(), temp_ScrollY);
					break;

				default:
					break;
				}
				// Returning false leaves the touch to the WebView's own handling after the focus
				// nudge.
				return false;
			}
		});
		// This plain client is replaced in setListeners by the one that watches load progress.
		webview.setWebChromeClient(new WebChromeClient());
		webview.loadUrl("https://seller.example");
	}
	private void setListeners(){
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// over starts true, so every matched branch consumes the URL and the WebView does
				// not navigate to it.
				boolean over = true;
				ContentUtil.makeLog("拦截Url", url);
				// Matching uses contains and the first branch that matches wins. For example, a
				// URL holding both login.htm and new_page? goes to login.
				if(url.contains("login.htm")){
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					getActivity().startActivity(intent);
					getActivity().finish();
				}else if(url.contains("mobile_action/my_order?type=4")){//新订单
					MainActivity.mainvp.setCurrentItem(2);
					OrderformActivity.webview.loadUrl("https://seller.example/order/my_order.htm?orderType=4");
					//设置底部字体颜色和图表以便用户点击完成后显示相对的提示
					MainActivity.homeIv.setImageResource(R.drawable.icon1_2x);
					// The chosen tab gets the "_1" icon and #D34E50 text, and every other tab gets
					// its plain icon and white text.
					MainActivity.homeTv.setTextColor(Color.parseColor("#ffffff"));
					MainActivity.userIv.setImageResource(R.drawable.icon2_2x);
					MainActivity.userTv.setTextColor(Color.parseColor("#ffffff"));
					MainActivity.listIv.setImageResource(R.drawable.icon3_1_2x);
					MainActivity.listTv.setTextColor(Color.parseColor("#D34E50"));
					MainActivity.shopIv.setImageResource(R.drawable.icon4_2x);
					MainActivity.shopTv.setTextColor(Color.parseColor("#ffffff"));
					MainActivity.settingIv.setImageResource(R.drawable.icon5_2x);
					MainActivity.settingTv.setTextColor(Color.parseColor("#ffffff"));
				}else if(url.contains("mobile_action/my_order?type=2")){//待发货
					MainActivity.mainvp.setCurrentItem(2);
					OrderformActivity.webview.loadUrl("https://seller.example/order/my_order.htm?orderType=2");
					//设置底部字体颜色和图表以便用户点击完成后显示相对的提示
					MainActivity.homeIv.setImageResource(R.drawable.icon1_2x);
					MainActivity.homeTv.setTextColor(Color.parseColor("#ffffff"));
					MainActivity.userIv.setImageResource(R.drawable.icon2_2x);
					MainActivity.userTv.setTextColor(Color.parseColor("#ffffff"));
					MainActivity.listIv.setImageResource(R.drawable.icon3_1_2x);
					MainActivity.listTv.setTextColor(Color.parseColor("#D34E50"));
					MainActivity.shopIv.setImageResource(R.drawable.icon4_2x);
					MainActivity.shopTv.setTextColor(Color.parseColor("#ffffff"));
					MainActivity.settingIv.setImageResource(R.drawable.icon5_2x);
					MainActivity.settingTv.setTextColor(Color.parseColor("#ffffff"));
				}else if(url.contains("mobile_action/take_delivery")){//自提点
					ReceiveControl receiveControl = new ReceiveControl(getActivity());
					// The pickup-point list is fetched asynchronously, and DialogActivity opens
					// only on success. A failure leaves the page as it was, since the URL is still
					// consumed.
					receiveControl.commit(MyApplication.session, new ReceiveControl.ReceiveCallBack() {
						
						@Override
						public void receiveisSuccess(boolean issuccess,
								ArrayList<ReceiveBean> receiveList) {
							if(issuccess){
								Intent intent = new Intent(getActivity(),DialogActivity.class);
								intent.putExtra("ReceiveBean", receiveList);
								getActivity().startActivity(intent);
							}
						}
					});
				}else if(url.contains("mobile_action/jxc")){//点击进销存，跳转到进销存页面
					MainActivity.mainvp.setCurrentItem(3);
					MyshopActivity.webview.loadUrl("https://seller.example/transfer/my_transfer_all.htm");
					//设置底部字体颜色和图表以便用户点击完成后显示相对的提示
					MainActivity.homeIv.setImageResource(R.drawable.icon1_2x);
					MainActivity.homeTv.setTextColor(Color.parseColor("#ffffff"));
					MainActivity.userIv.setImageResource(R.drawable.icon2_2x);
					MainActivity.userTv.setTextColor(Color.parseColor("#ffffff"));
					MainActivity.listIv.setImageResource(R.drawable.icon3_2x);
					MainActivity.listTv.setTextColor(Color.parseColor("#ffffff"));
					MainActivity.shopIv.setImageResource(R.drawable.icon4_1_2x);
					MainActivity.shopTv.setTextColor(Color.parseColor("#D34E50"));
					MainActivity.settingIv.setImageResource(R.drawable.icon5_2x);
					MainActivity.settingTv.setTextColor(Color.parseColor("#ffffff"));
				}else if(url.contains("new_page?")){//跳转到中间页
					try {
						String decoded = URLDecoder.decode(url,"UTF-8");
						String target = decoded.split("url=")[1];
						String[] urlAndTitle = target.split("&title=");
						Intent intent = new Intent(getActivity(), DelivergoodsActivity.class);
						intent.putExtra("url", "https://seller.example" + urlAndTitle[0]);
						intent.putExtra("title", urlAndTitle[1]);
						getActivity().startActivity(intent);
						ContentUtil.makeLog("拦截Url", urlAndTitle[0]);
					} catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}else if(url.contains("mobile_action/user_analyse")){//用户分析
					MainActivity.mainvp.setCurrentItem(1);
					UserActivity.webview.loadUrl("https://seller.example/user/my_user.htm");
					//设置底部字体颜色和图表以便用户点击完成后显示相对的提示
					MainActivity.homeIv.setImageResource(R.drawable.icon1_2x);
					MainActivity.homeTv.setTextColor(Color.parseColor("#ffffff"));
					MainActivity.userIv.setImageResource(R.drawable.icon2_1_2x);
					MainActivity.userTv.setTextColor(Color.parseColor("#D34E50"));
					MainActivity.listIv.setImageResource(R.drawable.icon3_2x);
					MainActivity.listTv.setTextColor(Color.parseColor("#ffffff"));
					MainActivity.shopIv.setImageResource(R.drawable.icon4_2x);
					MainActivity.shopTv.setTextColor(Color.parseColor("#ffffff"));
					MainActivity.settingIv.setImageResource(R.drawable.icon5_2x);
					MainActivity.settingTv.setTextColor(Color.parseColor("#ffffff"));
				}else{//其他的全部能加载
					// The default WebViewClient answer decides here, letting the WebView load the
					// URL itself.
					over = super.shouldOverrideUrlLoading(view, url);
				}
				return over;
			}
		});
		mPullRefreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pulling down reloads the current page, and that reload reaches the progress
				// watcher below.
				webview.reload();
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Each time a load reaches 100, including reloads started by pulling, a new
				// RefreshScrollView task wrapping the pull view is executed.
				if (newProgress==100) {
					RefreshScrollView refreshScrollView = new RefreshScrollView(mPullRefreshScrollView);
					refreshScrollView.execute();
				}
			}
		});
	}
}
