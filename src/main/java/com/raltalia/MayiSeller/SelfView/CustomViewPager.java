/*
 * Returning false from both touch methods means the pager never takes or consumes a touch, so
 * child views still get touches. The page changes only through setCurrentItem.
 */
package com.raltalia.MayiSeller.SelfView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages only the code turns (setCurrentItem); swiping is off.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}
}
