/*
 * An input box from BaseEditText whose constructor sets no decimal filter.
 */
package com.jalvonex.supercarstore.view.editText;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 通用输入编辑框，不限制任何类型
 */
public class CommonInputEditText extends BaseEditText {
    public CommonInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
