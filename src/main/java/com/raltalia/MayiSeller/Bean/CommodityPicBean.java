/*
 * Tracks one product picture through selection and upload: its display and stored urls, local path
 * and decoded Bitmap, its size, whether it is a detail picture, and upload state as two separate
 * flags.
 */
package com.raltalia.MayiSeller.Bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 
 *  图片属性实体类
 *
 */
public class CommodityPicBean implements Serializable {

	/**
	 * 展示图片Url
	 */
	private String showUrl;
	//商品图片id
	private String picId;
	//图片宽
	private String width;
	//图片高
	private String height;
	//图片路径
	private String path;
	//图片文件
	private Bitmap bm;
	//是否上传完成
	private boolean isFinishUpload;
	//是否是详情页图片
	private String isDetail;
	//图片地址
	private String pictureUrl;
	
	/**
	 * 上传是否失败
	 */
	private boolean isUploadFailed;
	
	
	public Bitmap getBm() {
		return bm;
	}
	public String getHeight() {
		return height;
	}
	public String getIsDetail() {
		return isDetail;
	}
	public String getPath() {
		return path;
	}
	public String getPicId() {
		return picId;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
	public String getShowUrl() {
		return showUrl;
	}
	/**
	 * getUrl and setUrl are aliases for pictureUrl, so writes through either name change the same
	 * value.
	 */
	public String getUrl() {
		return pictureUrl;
	}
	/**
	 * Width and height are strings, so callers parse them before any size arithmetic.
	 */
	public String getWidth() {
		return width;
	}
	public boolean isFinishUpload() {
		return isFinishUpload;
	}
	/**
	 * Both upload flags start false and are set independently, so a fresh picture reads as neither
	 * finished nor failed.
	 */
	public boolean isUploadFailed() {
		return isUploadFailed;
	}
	public void setBm(Bitmap bm) {
		this.bm = bm;
	}
	public void setFinishUpload(boolean isFinishUpload) {
		this.isFinishUpload = isFinishUpload;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public void setIsDetail(String isDetail) {
		this.isDetail = isDetail;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setPicId(String picId) {
		this.picId = picId;
	}
	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	public void setShowUrl(String showUrl) {
		this.showUrl = showUrl;
	}
	public void setUploadFailed(boolean isUploadFailed) {
		this.isUploadFailed = isUploadFailed;
	}
	public void setUrl(String url) {
		this.pictureUrl = url;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	
	
}
