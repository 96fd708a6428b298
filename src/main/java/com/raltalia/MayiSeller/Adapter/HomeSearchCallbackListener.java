/*
 * Receives the login check result for the home search tile. When the user is logged in, it opens
 * SearchActivity on the type=1 search page through the parent's adapter context; otherwise it asks
 * the adapter to show its dialog.
 */
package com.raltalia.MayiSeller.Adapter;

import android.content.Intent;

import com.raltalia.MayiSeller.View.SearchActivity;
import com.raltalia.MayiSeller.request.LoginCheckCallback;

class HomeSearchCallbackListener implements LoginCheckCallback{
	final HomeGvItemClickListener parent;
	HomeSearchCallbackListener(HomeGvItemClickListener parent){
		this.parent = parent;
	}
	@Override
	public void onResult(boolean isLogin) {
		if(isLogin){
			Intent it = new Intent(parent.adapter.context, SearchActivity.class);
			it.putExtra("url", "https://s.shop.example/transfer/go_search.htm?type=1");
			parent.adapter.context.startActivity(it);
		} else{
			parent.adapter.showDialog();
		}
	}
}
