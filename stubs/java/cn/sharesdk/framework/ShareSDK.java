/* Stand-in for the ShareSDK sharing service, which no served registry holds: nothing to set up. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Empty body: no SDK state or configuration is loaded, so OnekeyShare here works without this
	 * call.
	 */
	public static void initSDK(Context context) {
	}
}
