/*
 * Intercepts link navigation in the home web view and turns app-specific URLs into native actions
 * instead of page loads. Checks are substring matches tried in order, so the first matching branch
 * wins. Login links restart at LoginActivity. Order, stock and user links switch MainActivity's
 * pager to a tab, load the matching page in that tab's static web view and recolor the bottom tab
 * bar. take_delivery submits a ReceiveRequest whose result goes to TakeDeliveryCallback, new_page
 * opens DelivergoodsActivity, and anything else gets the default handling.
 */
package com.raltalia.MayiSeller.home;

import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.View.DelivergoodsActivity;
import com.raltalia.MayiSeller.View.LoginActivity;
import com.raltalia.MayiSeller.View.MainActivity;
import com.raltalia.MayiSeller.View.MyshopActivity;
import com.raltalia.MayiSeller.View.OrderformActivity;
import com.raltalia.MayiSeller.View.UserActivity;
import com.raltalia.MayiSeller.request.ReceiveRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class HomeWebViewClient extends WebViewClient {
    /**
     * Kept package-visible so TakeDeliveryCallback can reach the fragment's activity through this
     * client.
     */
    final HomeFragment fragment;

    HomeWebViewClient(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppUtil.logInfo("拦截Url", url);

        //跳转到登录
        if (url.contains("login.htm")) {
            Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
            fragment.getActivity().startActivity(intent);
            // Finishing the host activity after starting login means Back does not return to this
            // screen.
            fragment.getActivity().finish();

        } else if (url.contains("mobile_action/my_order?type=4")) {
            // Page index 2 is the order tab. The block below gives its icon the _1 variant and its
            // text #D34E50, and resets the other four tabs to white.
            MainActivity.mainvp.setCurrentItem(2);
            // The type=4 link opens the order list with orderType=4. The type=2 branch below does
            // the same with orderType=2.
            OrderformActivity.webview.loadUrl("https://seller.example/order/my_order.htm?orderType=4");

            //订单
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

        } else if (url.contains("mobile_action/my_order?type=2")) {
            MainActivity.mainvp.setCurrentItem(2);
            OrderformActivity.webview.loadUrl("https://seller.example/order/my_order.htm?orderType=2");

            //订单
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

        } else if (url.contains("mobile_action/take_delivery")) {  //接货拦截
            ReceiveRequest request = new ReceiveRequest(fragment.getActivity());
            // The request is sent with the stored session id. The callback opens the receipt
            // dialog only when it reports success.
            request.submit(MyApplication.sessionId, new TakeDeliveryCallback(this));

        } else if (url.contains("mobile_action/jxc")) {         //进销存拦截
            // Page index 3 is the shop tab, marked by the _1 icon variant and red text while the
            // rest turn white.
            MainActivity.mainvp.setCurrentItem(3);
            MyshopActivity.webview.loadUrl("https://seller.example/transfer/my_transfer_all.htm");

            //店铺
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

        } else if (url.contains("new_page?")) {
            String decoded = null;
            String[] urlAndTitle = null;
            try {
                decoded = URLDecoder.decode(url, "UTF-8");
                urlAndTitle = decoded.split("url=")[1].split("&title=");
                Intent intent = new Intent(fragment.getActivity(), DelivergoodsActivity.class);
                intent.putExtra("url", "https://seller.example" + urlAndTitle[0]);
                intent.putExtra("title", urlAndTitle[1]);
                fragment.getActivity().startActivity(intent);
                AppUtil.logInfo("拦截Url", urlAndTitle[0]);
            } catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        } else if (url.contains("mobile_action/user_analyse")) {
            // Page index 1 is the user tab, so only the user icon and text are highlighted.
            MainActivity.mainvp.setCurrentItem(1);
            UserActivity.webview.loadUrl("https://seller.example/user/my_user.htm");

            //设置选项卡状态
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


        } else {
            // The default WebViewClient handling lets the web view load unmatched URLs itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
        // True tells the web view this URL was handled, so it stays on the current page.
        return true;
    }

}
