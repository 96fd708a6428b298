/*
 * On each touch-down in the home web view, moves the vertical scroll down one pixel and straight
 * back, leaving the position unchanged. Returning false lets the web view still receive and handle
 * every touch event.
 */
package com.raltalia.MayiSeller.home;

import android.view.MotionEvent;
import android.view.View;

class WebViewTouchListener implements View.OnTouchListener {
    final HomeFragment fragment;

    WebViewTouchListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The position is saved first so the second scrollTo restores it exactly instead
                // of re-reading the moved value.
                int offset = fragment.webView.getScrollY();     // 滑动距离
                fragment.webView.scrollTo(fragment.webView.getScrollX(), fragment.webView.getScrollY() + 1);
                fragment.webView.scrollTo(fragment.webView.getScrollX(), offset);
                break;
        }
        return false;
    }
}
