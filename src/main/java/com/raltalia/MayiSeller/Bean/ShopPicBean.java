/*
 * Holds one shop picture: its id, its url, a detail flag kept as a string, and an optional decoded
 * Bitmap. Unlike CommodityPicBean it has no upload state or size fields.
 */
package com.raltalia.MayiSeller.Bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ShopPicBean implements Serializable {
	
	/**
	 * 图片ID
	 * */
	private String pictureId;
	/**
	 * 是否详情页
	 * */
	private String isDetail;
	/***
	 * 图片地址
	 * */
	private String pictureUrl;
	/**
	 * 图片资源
	 * */
	private Bitmap bm;
	
	public Bitmap getBm() {
		return bm;
	}
	public String getIsDetail() {
		return isDetail;
	}
	public String getPictureId() {
		return pictureId;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
	public void setBm(Bitmap bm) {
		this.bm = bm;
	}
	public void setIsDetail(String isDetail) {
		this.isDetail = isDetail;
	}
	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}
	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	
	
	

}
