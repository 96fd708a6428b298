/*
 * One product attribute as a name and value pair of strings. DistributionValueAdapter reads and
 * writes both fields and shows the text "null" as an empty field.
 */
package com.raltalia.MayiSeller.Bean;

import java.io.Serializable;

/**
 * 商品属性. Gson writes it into productJson's productAttributeValues.
 */
public class ValueBean implements Serializable {
	//属性名
	private String attrName;
	//属性值
	private String valueName;

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public String getValueName() {
		return valueName;
	}

	public void setValueName(String valueName) {
		this.valueName = valueName;
	}
}
