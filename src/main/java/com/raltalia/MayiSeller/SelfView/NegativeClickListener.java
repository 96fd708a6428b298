package com.raltalia.MayiSeller.SelfView;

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
    public void onClick(View paramView)
    {
        // -2 equals DialogInterface.BUTTON_NEGATIVE.
        this.builder.negativeListener.onClick(dialog, -2);
    }
}
