/*
 * A ClearEditText for item rows with no behaviour of its own; it declares an OnTextChangedListener
 * that is handed the edited Editable.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

/**
 * The clearable input of an item row.
 */
public class ClearEditTextForItem extends ClearEditText {

    public interface OnTextChangedListener {
        void onTextChanged3(Editable editable);
    }

    public ClearEditTextForItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
