/*
 * Handles a tap on a home grid tile by reading the tile's id string from the adapter's list at the
 * captured position. Ids 0 to 8 each start an activity at once. Most of them pass a url extra for
 * a web page, and some also pass title and from extras. Id 9 first runs a login check and leaves
 * the next step to HomeSearchCallbackListener. Any other id does nothing.
 */
package com.raltalia.MayiSeller.Adapter;

import android.content.Intent;
import android.view.View;

import com.raltalia.MayiSeller.Bean.HomeIconBean;
import com.raltalia.MayiSeller.View.AddCommodityActivity;
import com.raltalia.MayiSeller.View.ModifyShopActivity;
import com.raltalia.MayiSeller.View.MyStockActivity;
import com.raltalia.MayiSeller.View.NewWebViewActivity;
import com.raltalia.MayiSeller.View.OrderformActivity;
import com.raltalia.MayiSeller.View.SearchActivity;
import com.raltalia.MayiSeller.View.UserSearchActivity;
import com.raltalia.MayiSeller.request.LoginChecker;

class HomeGvItemClickListener implements View.OnClickListener {
	private final int position;
	final HomeGvAdapter adapter;

	HomeGvItemClickListener(HomeGvAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The id is a string, so each branch compares with "0".equals(type) and the like; a null
		// id matches no branch and the tap is ignored.
		String type = ((HomeIconBean) adapter.list.get(position)).getId();
		Intent it;
		if ("0".equals(type)) {
			// Ids 0 and 7 both open OrderformActivity on the same order page. They differ only in
			// the orderType in the url (2 versus 4) and in the title.
			it = new Intent(adapter.context, OrderformActivity.class);
			it.putExtra("url", "https://s.shop.example/order/my_order.htm?orderType=2");
			it.putExtra("title", "我的订单");
			it.putExtra("from", "home");
			adapter.context.startActivity(it);
		} else if ("1".equals(type)) {
			// Id 1 opens search with type=0 at once; id 9 opens the same page with type=1 only
			// after the login check passes.
			it = new Intent(adapter.context, SearchActivity.class);
			it.putExtra("url", "https://s.shop.example/transfer/go_search.htm?type=0");
			adapter.context.startActivity(it);
		} else if ("2".equals(type)) {
			it = new Intent(adapter.context, NewWebViewActivity.class);
			it.putExtra("url", "https://s.shop.example/comment/my_comment.htm");
			it.putExtra("title", "评论");
			adapter.context.startActivity(it);

		} else if ("3".equals(type)) {
			// Adding a commodity takes no url; the type extra "add" is sent instead.
			it = new Intent(adapter.context, AddCommodityActivity.class);
			it.putExtra("type", "add");
			adapter.context.startActivity(it);
		} else if ("4".equals(type)) {
			it = new Intent(adapter.context, MyStockActivity.class);
			it.putExtra("url", "https://s.shop.example/transfer/my_transfer_all.htm");
			it.putExtra("title", "商品库存");
			it.putExtra("from", "home");
			adapter.context.startActivity(it);
		} else if ("5".equals(type)) {
			// from is "main" here, while the order and stock pages get "home".
			it = new Intent(adapter.context, ModifyShopActivity.class);
			it.putExtra("from", "main");
			adapter.context.startActivity(it);
		} else if ("6".equals(type)) {
			it = new Intent(adapter.context, NewWebViewActivity.class);
			it.putExtra("url", "https://s.shop.example/set/my_set.htm");
			it.putExtra("title", "我的帐户");
			adapter.context.startActivity(it);
		} else if ("7".equals(type)) {
			it = new Intent(adapter.context, OrderformActivity.class);
			it.putExtra("url", "https://s.shop.example/order/my_order.htm?orderType=4");
			it.putExtra("title", "问题订单");
			it.putExtra("from", "home");
			adapter.context.startActivity(it);
		} else if ("8".equals(type)) {
			// The user search screen starts with no extras.
			it = new Intent(adapter.context, UserSearchActivity.class);
			adapter.context.startActivity(it);
		}
		/**
		 * 搜索（先检查登录状态）
		 */
		else if ("9".equals(type)) {
			(new LoginChecker(adapter.context)).checkLogin(new HomeSearchCallbackListener(this));
		}
	}
}
