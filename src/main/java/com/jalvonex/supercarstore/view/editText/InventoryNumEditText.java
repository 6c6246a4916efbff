/*
 * Quantity box for up to six integer digits and two decimals, such as 123456.78.
 */
package com.jalvonex.supercarstore.view.editText;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 限制数量的输入框,整数6位，小数2位
 */
public class InventoryNumEditText extends BaseEditText {
    public InventoryNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDecimalFilter(6,2);
    }

}
