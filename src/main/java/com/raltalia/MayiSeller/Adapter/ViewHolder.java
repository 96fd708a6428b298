/*
 * Package-private holder of four EditText references that callers assign and read directly.
 */
package com.raltalia.MayiSeller.Adapter;

import android.widget.EditText;

class ViewHolder{
	EditText colorEt,sizeEt,countEt,saleEt;
}
