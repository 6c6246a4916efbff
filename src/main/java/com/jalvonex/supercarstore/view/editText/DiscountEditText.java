/*
 * Number box for up to two integer digits and one decimal, such as 85.5.
 */
package com.jalvonex.supercarstore.view.editText;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 限制折扣的输入框，整数2位，小数1位
 */
public class DiscountEditText extends BaseEditText {
    public DiscountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDecimalFilter(2, 1);
    }
}
