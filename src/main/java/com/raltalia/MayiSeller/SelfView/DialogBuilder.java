/*
 * Assembles a themed dialog from the selfdialog layout: the setters store text and listeners and
 * return the builder for chaining, and create() copies them into the inflated views. Button clicks
 * go through PositiveClickListener and NegativeClickListener, which read the listener fields from
 * this builder at click time. Text must therefore be set before create(), but a non-null listener
 * replaced afterwards is the one that runs.
 */
package com.raltalia.MayiSeller.SelfView;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalia.MayiSeller.R;

public class DialogBuilder {

	private Context context;
	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
	private View contentView;
	
	/**
	 * Package-private so the click listener classes in this package can read them when a button is
	 * pressed.
	 */
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener negativeListener;
	
	public DialogBuilder(Context context) {
		this.context = context;
	}

	public CustomDialog create() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		CustomDialog customDialog = new CustomDialog(context, R.style.Dialog);
		
		View layout = inflater.inflate(R.layout.selfdialog,null);
		customDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		((TextView) layout.findViewById(R.id.title)).setText(title);
		
		// A null button text hides that button; text with a null listener shows the button with no
		// click handler attached.
		if (positiveText != null) {
			((Button) layout.findViewById(R.id.positiveButton))
					.setText(positiveText);
			if (positiveListener != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setOnClickListener(new PositiveClickListener(this, customDialog));
			}
		} else {
			layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
		}
		
		if (negativeText != null) {
			((Button) layout.findViewById(R.id.negativeButton))
					.setText(negativeText);
			if (negativeListener != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setOnClickListener(new NegativeClickListener(this, customDialog));
			}
		} else {
			layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
		}
		
		// A message takes precedence; contentView replaces the content container's children only
		// when no message was set.
		if(message != null){
			((TextView)layout.findViewById(R.id.message)).setText(message);
		}else if(contentView != null){
	        ((LinearLayout)layout.findViewById(R.id.content)).removeAllViews();
	        ((LinearLayout)layout.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		
		customDialog.setContentView(layout);
		
		return customDialog;
	}

	public DialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}
	
	public DialogBuilder setPositiveButton(String text,
			DialogInterface.OnClickListener listener) {
		this.positiveText = text;
		this.positiveListener = listener;
		return this;
	}
	
	public DialogBuilder setTitle(String title){
		this.title = title;
		return this;
	}
	
	public DialogBuilder setNegativeButton(String text,
			DialogInterface.OnClickListener listener) {
		this.negativeText = text;
		this.negativeListener = listener;
		return this;
	}
	
}
