/*
 * Dialog taking an explicit theme; DialogBuilder.create supplies R.style.Dialog.
 */
package com.raltalia.MayiSeller.SelfView;

import android.app.Dialog;
import android.content.Context;

public class CustomDialog extends Dialog {
	
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
	
}
