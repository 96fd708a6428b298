/*
 * Handles keys for the loading dialog: Back dismisses the dialog, calls HttpUtil.reset and is
 * consumed, while every other key is passed on.
 */
package com.raltalia.MayiSeller.Util;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;

class BackKeyListener  implements OnKeyListener {

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
  
		if(keyCode ==  event.KEYCODE_BACK){
			dialog.dismiss();
			HttpUtil.reset();
			return true;
		}
		return false;
	}

}
