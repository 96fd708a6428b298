package com.raltalia.MayiSeller.View;

import android.app.Activity;

/**
 * 扫一扫 (skeleton)
 */
public class saoyisaoActivity extends Activity {
}
