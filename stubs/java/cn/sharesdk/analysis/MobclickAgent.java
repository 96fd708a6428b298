/* Stand-in for the ShareSDK analytics service, which no served registry holds: records nothing. */
package cn.sharesdk.analysis;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * The url is ignored in this stub, while the real agent sends its reports to the address set
	 * by this call.
	 */
	public static void setBaseURL(String url) {
	}
}
