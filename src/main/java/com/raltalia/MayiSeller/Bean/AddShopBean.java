/*
 * Plain holder for one spec row of a product. It keeps color, size, price and stock as the text
 * the user typed, plus the saved row's id and a flag. All values are strings, so no number parsing
 * or checking happens here.
 */
package com.raltalia.MayiSeller.Bean;

import java.io.Serializable;

/**
 * 商品规格行. Gson writes it into productJson's productGoodsVos, so field names are the JSON keys.
 */
public class AddShopBean implements Serializable {
	//颜色
	private String color;
	//尺码
	private String size;
	//价格
	private String referencePrice;
	//库存
	private String qty;
	//规格id, set for rows of a saved product
	private String productGoodsId;
	//"isDelete" for a row the user removed
	private String flag;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getReferencePrice() {
		return referencePrice;
	}

	public void setReferencePrice(String referencePrice) {
		this.referencePrice = referencePrice;
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getProductGoodsId() {
		return productGoodsId;
	}

	public void setProductGoodsId(String productGoodsId) {
		this.productGoodsId = productGoodsId;
	}

	/**
	 * flag has no getter, so code only ever sets it, and it leaves this object only through
	 * serialization.
	 */
	public void setFlag(String flag) {
		this.flag = flag;
	}
}
