/*
 * Receives a success flag and the chat user list, which is null on failure.
 */
package com.raltalia.MayiSeller.request;

import java.util.ArrayList;

public interface ChatUserListCallback {
	void isSuccess(boolean flag, ArrayList chatuserlist);
}
