/*
 * Plain holder of one item awaiting receipt: its id, number and type, all kept as strings exactly
 * as they were set.
 */
package com.raltalia.MayiSeller.Bean;

import java.io.Serializable;

/**
 * 待收货单: no is the receipt or transfer number, type "0" a receipt, "1" a transfer.
 */
public class ReceiveBean implements Serializable {
	private String id;
	//单号
	private String no;
	//类型
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
