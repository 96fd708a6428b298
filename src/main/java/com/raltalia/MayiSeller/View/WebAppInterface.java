/*
 * JavaScript bridge: the page calls sendParam with a built parameter string, which is handed on
 * the UI thread to DistributionCreator, and a WebAppInterfaceCallback then reacts to the outcome.
 */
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
	public void sendParam(final String paramBuilder) {
		// A null string from the page is ignored and no request is made.
		if (paramBuilder != null) {
			// the page calls this on the WebView's own thread; the request's dialog needs the UI thread
			activity.runOnUiThread(new Runnable() {
				public void run() {
					DistributionCreator creator = new DistributionCreator(activity);
					creator.createDistribution(paramBuilder,
							new WebAppInterfaceCallback(WebAppInterface.this));
				}
			});
		}
	}

}
