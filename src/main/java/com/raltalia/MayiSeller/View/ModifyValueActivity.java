package com.raltalia.MayiSeller.View;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 修改商品属性 (skeleton)
 */
public class ModifyValueActivity extends Activity {

	public static ArrayList list;
}
