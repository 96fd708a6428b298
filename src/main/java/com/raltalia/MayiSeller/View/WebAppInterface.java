package com.raltalia.MayiSeller.View;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.raltalia.MayiSeller.request.DistributionCreator;

public class WebAppInterface {
	Context mContext;

	final NewWebViewActivity activity;

	/** Instantiate the interface and set the context */
	WebAppInterface(NewWebViewActivity a, Context c) {
		activity = a;
		mContext = c;
	}

	@JavascriptInterface
	public void sendParam(String paramBuilder) {
		if (paramBuilder != null) {
			DistributionCreator creator = new DistributionCreator(activity);
			creator.createDistribution(paramBuilder,
					new WebAppInterfaceCallback(this));
		}
	}

}
