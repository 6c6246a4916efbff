package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A plain input with a clear button: the search box without its search icon.
 */
public class ClearEditText extends ClearEditTextForSearch {

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        hideSearchIcon();
    }

    public void setText(String text) {
        setInputText(text);
    }
}
