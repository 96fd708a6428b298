package com.raltalia.MayiSeller.request;

public interface PortraitUploadCallback {
	public void isSuccess(boolean isSuc, String maSmUrl, String hugeUrl, String localUrl);
}
