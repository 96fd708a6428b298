/*
 * Carries one product for upload or editing: its id and name, a distribution flag, raw lists of
 * pictures, attribute values and SKU entries, a list of deleted images, and a nested
 * CommodityUploadPicBean that splits pictures into main and detail sets. The fields have no access
 * modifier, so classes in this package can read and write them directly without the setters.
 */
package com.raltalia.MayiSeller.Bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommodityBean implements Serializable {
	
	/**
	 * 商品名称
	 */
	String productName;
	
    /**
     * 删除的图片列表
     */
	ArrayList deleteImg;
	
	/**
	 * 是否为分销商品
	 */
	int isDistribution;
	
	/**
	 * 图片列表
	 */
	ArrayList piclist;
	
	/**
	 * 商品属性列表
	 */
	ArrayList productAttributeValues;
	
	/**
	 * 商品SKU列表
	 */
	ArrayList productGoodsVos;
	
	/**
	 * 商品Id
	 */
	String productId;
	
	CommodityUploadPicBean productPictures;
	

	public ArrayList getDeleteImg() {
		return deleteImg;
	}

	/**
	 * An int that defaults to 0 until set; this class attaches no meaning to other values.
	 */
	public int getIsDistribution() {
		return isDistribution;
	}

	public ArrayList getPiclist() {
		return piclist;
	}

	public ArrayList getProductAttributeValues() {
		return productAttributeValues;
	}

	public ArrayList getProductGoodsVos() {
		return productGoodsVos;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	/**
	 * Null until set; it is not filled from piclist, so the two picture holders are set
	 * independently.
	 */
	public CommodityUploadPicBean getProductPictures() {
		return productPictures;
	}

	public void setDeleteImg(ArrayList deleteImg) {
		this.deleteImg = deleteImg;
	}

	public void setIsDistribution(int isDistribution) {
		this.isDistribution = isDistribution;
	}

	public void setPiclist(ArrayList piclist) {
		this.piclist = piclist;
	}

	public void setProductAttributeValues(ArrayList productAttributeValues) {
		this.productAttributeValues = productAttributeValues;
	}

	public void setProductGoodsVos(ArrayList productGoodsVos) {
		this.productGoodsVos = productGoodsVos;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductPictures(CommodityUploadPicBean productPictures) {
		this.productPictures = productPictures;
	}

}
