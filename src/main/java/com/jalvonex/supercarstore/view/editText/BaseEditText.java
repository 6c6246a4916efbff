package com.jalvonex.supercarstore.view.editText;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 限制数字和小数位数基类
 */
abstract class BaseEditText extends EditText {
    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any filters set earlier, including a length limit.
     */
    public void setDecimalFilter(int beforeIntegerCount, int afterPointCount) {
        setFilters(new InputFilter[]{new DecimalInputFilter(beforeIntegerCount, afterPointCount)});
    }

    private class DecimalInputFilter implements InputFilter {
        Pattern pattern;

        public DecimalInputFilter(int beforeIntegerCount, int afterPointCount) {
            // E.g. (2, 1) allows up to two digits and one decimal in the resulting text; with no
            // decimal places only whole numbers are allowed.
            pattern= Pattern.compile("[0-9]{0," + beforeIntegerCount + "}+" + (afterPointCount > 0 ? "((\\.[0-9]{0," + afterPointCount + "})?)" : ""));

        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // A point typed into empty text becomes "0.".
            if(source.toString().startsWith(".") && dest.toString().length()==0){
                return "0.";
            }
            // Text that the program sets (setText passes no Editable) is kept as it was given.
            if (!(dest instanceof Editable)) {
                return source;
            }
            // The text as it would be after the input is applied is matched.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            if (!pattern.matcher(result).matches()) {
                return "";
            }else{
                return source;
            }
        }
    }
}
