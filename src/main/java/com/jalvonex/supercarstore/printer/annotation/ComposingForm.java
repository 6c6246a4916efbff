/*
 * Field annotation, kept at runtime for reflection, that lays out a field as a table. It gives
 * column names and widths, item alignment, per-item bold, underline and inverse flags, and whether
 * grid lines are drawn and at what font size.
 */
package com.jalvonex.supercarstore.printer.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表单打印属性
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface ComposingForm {
    /**
     * 字段
     */
    String[]fields();

    /**
     * 列宽
     */
    int[] columns();

    /**
     * 获取字段排版方式
     */
    ItemGravity itemGravity() default ItemGravity.LEFT;

    // Alignment for the items; itemGravity() defaults to LEFT.
    enum ItemGravity {
        CENTER,//居中
        RIGHT,//右对齐
        LEFT //左对齐（默认）
    }

    /**
     * 每个项是否加粗
     */
    boolean[] fieldFontOverstrikings();

    /**
     * 每个项是否下划线
     */
    boolean[] fieldFontUnderLines();

    /**
     * 每个项是否是反色
     */
    boolean[] fieldFontInverseColors();

    /**
     * 是否需要绘制表格的线(默认是要的)
     */
    boolean isDrawFormLine() default true;

    /**
     * 获取该表格的字体大小
     */
    public int fontSize() default 1;
}
