/*
 * Renders title, then text inside a font tag coloured by titleColor, then textColor, as HTML.
 */
package app.util3;

import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {

	public static Spanned buildColoredHtml(String title, int titleColor, String text, String textColor){
		return  Html.fromHtml(title + "<font color=\""+ titleColor+"\">"+text+"</font>" + textColor);
	}
}
