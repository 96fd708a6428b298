package com.raltalia.MayiSeller.View;

import android.app.Activity;

/**
 * 收货 (skeleton)
 */
public class NewReceipt extends Activity {
}
