package com.raltalia.MayiSeller.View;

import android.app.Activity;

/**
 * 高级设置 (skeleton)
 */
public class AdvanceSettingActivity extends Activity {
}
