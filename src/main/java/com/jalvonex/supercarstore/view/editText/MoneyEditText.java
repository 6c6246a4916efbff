/*
 * An abstract EditText whose filter accepts digits and points, rejects a point typed when one is
 * present, allows at most two decimals, no digit after a lone 0, and values up to 999999.99.
 */
package com.jalvonex.supercarstore.view.editText;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 限制金额的输入框
 */
abstract class MoneyEditText extends EditText {
	public MoneyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[] { new MoneyInputFilter()});
	}
	public class MoneyInputFilter implements InputFilter {
		Pattern pattern;
		public MoneyInputFilter() {
			pattern=Pattern.compile("([0-9]|\\.)*");
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			String src = source.toString();
			String dst = dest.toString();
			// result is the old text with the input inserted at dstart.
			StringBuffer sb = new StringBuffer(dst);
			sb.insert(dstart,src);
			String result = sb.toString();
			// Deletions have an empty source; returning "" lets them go ahead.
			if (TextUtils.isEmpty(src)) {// 避免删除按钮出错
				return "";
			}
			Matcher matcher = pattern.matcher(source);
			if(dst.contains(".")){
				if(!matcher.matches()){
					return "";
				}else if (".".equals(source.toString())) {//已经有一个小数点了
					return "";
				}else if (result.substring(result.indexOf(".")+1,result.length()).length()>2) {//小数点后保留两位数字
					// Returning the replaced range leaves the text unchanged: "12.34" plus "5"
					// gives three decimals, so it is rejected.
					return dest.subSequence(dstart, dend);
				}
			}else{
				if(!matcher.matches()){
					return "";
				}else if (".".equals(source.toString()) && TextUtils.isEmpty(dst)) {//首字母是小数点的情况
					return "";
				}
				else if (!".".equals(source.toString()) && "0".equals(dst) ) { //首位是0，第二次不是小数点的情况
					return "";
				}else if (result.contains(".")&&result.substring(result.indexOf(".")+1,result.length()).length()>2) {//小数点后保留两位数字
					return dest.subSequence(dstart, dend);
				}
			}
			//金额不能超过999999.99
			if(Double.parseDouble(result)>999999.99){
				return dest.subSequence(dstart, dend);
			}
			CharSequence  source_result = dest.subSequence(dstart, dend) + src;
			return source_result;
		}
	}
}
