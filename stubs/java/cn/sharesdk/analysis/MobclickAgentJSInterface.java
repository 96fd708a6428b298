/* Stand-in for the ShareSDK analytics service's WebView bridge: records nothing. */
package cn.sharesdk.analysis;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MobclickAgentJSInterface {

	/**
	 * All three arguments are ignored, so nothing is hooked into the WebView or its client here.
	 */
	public MobclickAgentJSInterface(Context context, WebView webView, WebChromeClient client) {
	}
}
