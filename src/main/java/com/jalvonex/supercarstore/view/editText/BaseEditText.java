package com.jalvonex.supercarstore.view.editText;

import android.content.Context;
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
            // E.g. (2, 1) allows up to one digit and no decimals in the current text; limits are
            // one less because the text is checked before the new input is added.
            pattern= Pattern.compile("[0-9]{0," + (beforeIntegerCount-1) + "}+((\\.[0-9]{0,"+ (afterPointCount-1)   +"})?)");

        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // A point typed into empty text becomes "0.".
            if(source.toString().startsWith(".") && dest.toString().length()==0){
                return "0.";
            }
            // Only the existing text is matched, not the incoming source.
            if (!pattern.matcher(dest).matches()) {
                return "";
            }else{
                return source;
            }
        }
    }
}
