package com.raltalia.MayiSeller.View;

import android.app.Activity;

/**
 * 设置店铺 (skeleton)
 */
public class AddShopActivity extends Activity {
}
