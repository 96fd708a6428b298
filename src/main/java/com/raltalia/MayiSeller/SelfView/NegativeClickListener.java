/*
 * Forwards a click on the dialog's negative button to the builder's negativeListener, passing the
 * dialog and BUTTON_NEGATIVE; dismissing the dialog is left to that listener.
 */
package com.raltalia.MayiSeller.SelfView;

import android.content.DialogInterface;
import android.view.View;

class NegativeClickListener implements View.OnClickListener
{
    final DialogBuilder builder;
    private final CustomDialog dialog;

    NegativeClickListener(DialogBuilder builder, CustomDialog dialog)
    {
        this.builder = builder;
		this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        this.builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
