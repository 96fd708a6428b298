/*
 * Receives the result of creating a distribution: on success it opens the protocol-success page
 * with type=add and the returned protocolId in a new NewWebViewActivity, then closes the current
 * one; on failure it does nothing.
 */
package com.raltalia.MayiSeller.View;

import android.content.Intent;

import com.raltalia.MayiSeller.request.DistributionListener;

class WebAppInterfaceCallback implements DistributionListener{
	final WebAppInterface webAppInterface;
	WebAppInterfaceCallback(WebAppInterface a){
		webAppInterface = a;
	}
	@Override
	public void isSuccess(boolean isSuccess, String protocolId) {
		if (isSuccess) {
			Intent intent = new Intent(webAppInterface.activity,
					NewWebViewActivity.class);
			intent.putExtra("url",
					"https://s.shop.example/distribution/add_protocol_success.htm?type=add&protocolId="
							+ protocolId);
			intent.putExtra("title", "邀请朋友分销");
			webAppInterface.activity.startActivity(intent);
			webAppInterface.activity.finish();
		}
	}
}
