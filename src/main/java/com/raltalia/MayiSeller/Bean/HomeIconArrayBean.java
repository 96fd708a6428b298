/*
 * Wraps the icon list in one Serializable object. The list is raw-typed, so readers must cast each
 * element to HomeIconBean.
 */
package com.raltalia.MayiSeller.Bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页图标列表 (HomeIconBean items), saved whole by HomeSelActivity.
 */
public class HomeIconArrayBean implements Serializable {
	private ArrayList homeIconlist;

	public ArrayList getHomeIconlist() {
		return homeIconlist;
	}

	public void setHomeIconlist(ArrayList homeIconlist) {
		this.homeIconlist = homeIconlist;
	}
}
