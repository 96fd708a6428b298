/*
 * Plain holder of a shop's details. Only shopId, name, logo, sign image and description can be
 * read back; seller id, delete state, shop type, the service fields and the after-sale text are
 * set but have no getters. Every value is a String, including service fields such as isSecured, so
 * no parsing happens here.
 */
package com.raltalia.MayiSeller.Bean;

import java.io.Serializable;

/**
 * 店铺信息, as request/ShopInfoTask reads it from getinfo.htm.
 */
public class ShopBean implements Serializable {
	private String sellerId;
	private String shopId;
	/**
	 * isDelete and the other fields with setters only can be read back only by reflection-based
	 * code such as serialization.
	 */
	private String isDelete;
	private String shopType;
	//店铺名称
	private String shopName;
	//店铺logo
	private String logoUrl;
	//担保交易
	private String isSecured;
	//七天退换
	private String isSevenDay;
	//蚂蚁仓库
	private String isMayiWarehouse;
	//店招
	private String shopStrokesUrl;
	//售后
	private String afterSaleContent;
	//店铺简介
	private String description;

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

	public void setShopType(String shopType) {
		this.shopType = shopType;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setIsSecured(String isSecured) {
		this.isSecured = isSecured;
	}

	public void setIsSevenDay(String isSevenDay) {
		this.isSevenDay = isSevenDay;
	}

	public void setIsMayiWarehouse(String isMayiWarehouse) {
		this.isMayiWarehouse = isMayiWarehouse;
	}

	public String getShopStrokesUrl() {
		return shopStrokesUrl;
	}

	public void setShopStrokesUrl(String shopStrokesUrl) {
		this.shopStrokesUrl = shopStrokesUrl;
	}

	public void setAfterSaleContent(String afterSaleContent) {
		this.afterSaleContent = afterSaleContent;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
