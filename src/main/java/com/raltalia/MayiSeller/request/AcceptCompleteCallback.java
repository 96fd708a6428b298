package com.raltalia.MayiSeller.request;

public interface AcceptCompleteCallback {
	void isSuccess(boolean flag);
}
