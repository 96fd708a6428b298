/*
 * Forwards a click on the dialog's positive button to the builder's positiveListener, passing the
 * dialog and BUTTON_POSITIVE; dismissing the dialog is left to that listener.
 */
package com.raltalia.MayiSeller.SelfView;

import android.content.DialogInterface;
import android.view.View;

class PositiveClickListener implements View.OnClickListener
{
    final DialogBuilder builder;
    private final CustomDialog dialog;

    PositiveClickListener(DialogBuilder builder, CustomDialog dialog)
    {
        this.builder = builder;
		this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        this.builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
