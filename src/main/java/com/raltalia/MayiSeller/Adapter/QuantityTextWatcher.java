/*
 * Caps a quantity EditText with the same rules as the price field: seven characters before a dot
 * and two after it. A lone "." becomes "0.", and a 0 followed by a non-dot is cut to "0". Every
 * change is written back with setText, with the cursor placed after the text.
 */
package com.raltalia.MayiSeller.Adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class QuantityTextWatcher implements TextWatcher {

	private final EditText editText;

	QuantityTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.toString().contains(".")) {
			// -1 keeps an empty part after the dot: 12345678. gives 12345678 and ""
			String[] array = s.toString().split("\\.", -1);
			// Example: "123456789.1" keeps seven characters before the dot and becomes
			// "1234567.1".
			if (array[0].length() > 7) {
				String left = array[0].substring(0, 7);
				String right = array[1];
				String str = left + "." + right;
				
				editText.setText(str);
				editText.setSelection(str.length());
			}

			// "10.555" has 6-1-2=3 characters after the dot, so it is cut to "10.55".
			if ((s.length() - 1 - s.toString().indexOf(".")) > 2) {
				s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
				
				editText.setText(s);
				editText.setSelection(s.length());
			}

		} else {
			// Without a dot, "12345678" is cut to "1234567".
			if (s.toString().length() > 7) {
				s = s.toString().subSequence(0, 7);
				
				editText.setText(s);
				editText.setSelection(s.length());
			}

		}
		// trim().substring(0) is just the trimmed text, so only text that is "." apart from spaces
		// gets the 0 prefix.
		if (s.toString().trim().substring(0).equals(".")) {   
			s = "0" + s;   
		    editText.setText(s);   
		    editText.setSelection(2);   
		}   
		
		if (s.toString().startsWith("0")    
		        && s.toString().trim().length() > 1) {   
		    if (!s.toString().substring(1, 2).equals(".")) {   
		    	editText.setText(s.subSequence(0, 1));   
		    	editText.setSelection(1);   
		        return;   
		    }   
		}
	}
}
