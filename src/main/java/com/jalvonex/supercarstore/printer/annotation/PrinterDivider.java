/*
 * Asks for a divider line by a field, drawn with dividerChar ('-' by default) at the given font
 * size.
 */
package com.jalvonex.supercarstore.printer.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface PrinterDivider {
    /**
     * 分割线默认的显示字符
     */
    char dividerChar() default '-';

    /**
     * 位于上下哪个位置进行换行打印
     */
    Gravity gravity();

    // Top or Bottom chooses the side the divider goes on; gravity() has no default, so each use
    // must set it.
    enum Gravity {
        Top, Bottom
    }

    /**
     * 分割线字体大小
     */
    int fontSize() default 1;
}
