/*
 * Holds five colors, parsed from hex strings once when the class loads, in one shared public
 * array.
 */
package app.reminder;

import android.graphics.Color;

/*颜色板*/
public class ColorPalette {
    public static int colors[]={
            Color.parseColor("#FD7637"),
            Color.parseColor("#FEE542"),
            Color.parseColor("#FC9FB7"),
            Color.parseColor("#00FF9B"),
            Color.parseColor("#C59FFC")
    };
}
