/*
 * Reports an image upload's outcome, remote URL, caller tag and image size.
 */
package com.raltalia.MayiSeller.request;

public interface ImageUploadCallback {
	// 特别注意最后两个参数，一个是图片的宽，一个是图片的高
	public void onResult(boolean suc, String url, String tag, String width, String height);
}
