package com.raltalia.MayiSeller.ImgChooser;

import android.app.Activity;

/**
 * 相册 (skeleton)
 */
public class TestPicActivity extends Activity {
}
