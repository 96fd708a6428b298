/*
 * Builds a full-screen, non-cancelable loading dialog from the loaddialog layout with a spinning
 * image, and returns it unshown; the caller shows and dismisses it.
 */
package com.raltalia.MayiSeller.Util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.raltalia.MayiSeller.R;

public class LoadingDialogFactory {
	
	public static Dialog createLoadingDialog(Context context,String msg) {
   
 
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loaddialog, null);
	 

		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
	 

		ImageView spinner = (ImageView) v.findViewById(R.id.img);
		 
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_animation);
		 


		// The spinner animation starts now, so it is already turning when the dialog appears.
		spinner.startAnimation(anim);

 
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
 

		// Touching outside or pressing Back does not cancel it; Back reaches BackKeyListener
		// instead, which dismisses it.
		loadingDialog.setCancelable(false);

		loadingDialog.setContentView(layout, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		loadingDialog.setOnKeyListener(new BackKeyListener());
		

		return loadingDialog; 
	}

}
