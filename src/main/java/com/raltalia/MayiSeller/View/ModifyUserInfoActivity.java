package com.raltalia.MayiSeller.View;

import android.app.Activity;

/**
 * 修改个人信息 (skeleton)
 */
public class ModifyUserInfoActivity extends Activity {
}
