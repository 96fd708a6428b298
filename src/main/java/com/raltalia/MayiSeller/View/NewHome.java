package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;

/**
 * 首页 (skeleton: written in the start issue)
 */
public class NewHome extends Activity {

	public static DrawerLayout drawerlayout;

}
