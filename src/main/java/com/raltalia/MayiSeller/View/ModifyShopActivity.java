package com.raltalia.MayiSeller.View;

import android.app.Activity;

/**
 * 修改店铺 (skeleton)
 */
public class ModifyShopActivity extends Activity {
}
