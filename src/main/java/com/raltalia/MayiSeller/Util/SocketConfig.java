/*
 * Builds the secure WebSocket URL for messaging, passing the user's mix id and
 * MyApplication.sessionId unencoded in the query.
 */
package com.raltalia.MayiSeller.Util;

import com.raltalia.MayiSeller.Application.MyApplication;

public class SocketConfig {

	public static String socketUrl() {
		return "wss://im.shopapp.example:443/websocket"+
									"?REQUEST_FROM=SELLER_MOBILE_REQUEST"+
									"&USER_MIX_ID="+MyApplication.userInfo.getUserMixId()+
									"&MAYI_SELLER_MSID="+MyApplication.sessionId;
	}
	
}
