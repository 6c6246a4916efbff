/*
 * A money input box using MoneyEditText's filter unchanged.
 */
package com.jalvonex.supercarstore.view.editText;

import android.content.Context;
import android.util.AttributeSet;

public class PriceEditText extends MoneyEditText {
	public PriceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
