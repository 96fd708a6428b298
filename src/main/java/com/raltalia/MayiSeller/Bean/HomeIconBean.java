/*
 * One home-screen icon: its id, title, link and whether it is shown, with a shallow clone.
 */
package com.raltalia.MayiSeller.Bean;

import java.io.Serializable;

/**
 * 首页图标. Saved with ObjectOutputStream by HomeSelActivity, so it must stay Serializable.
 */
public class HomeIconBean implements Serializable, Cloneable {
	//图标id
	private String id;
	//标题
	private String title;
	//链接
	private String url;
	//是否显示在首页
	private boolean select;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	@Override
	public HomeIconBean clone() {
		try {
			// super.clone copies each field. The clone shares the same String objects, which
			// cannot change, and has its own select, so calling setSelect on the clone leaves the
			// original as it was.
			return (HomeIconBean) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen, since the class implements Cloneable; wrapping it keeps clone
			// free of a checked exception.
			throw new AssertionError(e);
		}
	}
}
