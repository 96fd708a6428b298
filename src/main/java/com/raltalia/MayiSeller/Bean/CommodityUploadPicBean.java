/*
 * Groups a product's pictures into two raw lists, main pictures and detail pictures, both null
 * until set; it is nested in CommodityBean as productPictures.
 */
package com.raltalia.MayiSeller.Bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommodityUploadPicBean implements Serializable {
	
	/**
	 * 主要照片
	 */
	ArrayList pictures;
	
	/**
	 * 详情页照片
	 */
	ArrayList detailImgs;
	
	public ArrayList getDetailImgs() {
		return detailImgs;
	}
	
	public ArrayList getPictures() {
		return pictures;
	}
	
	public void setDetailImgs(ArrayList detailImgs) {
		this.detailImgs = detailImgs;
	}
	
	public void setPictures(ArrayList pictures) {
		this.pictures = pictures;
	}

}
