/*
 * Receives a success flag, the record count text and the chat history list.
 */
package com.raltalia.MayiSeller.request;

import java.util.ArrayList;

public interface ChatHistoryCallback {
	void isSuccess(boolean flag, String countRecord, ArrayList historylist);
}
