/*
 * Gives a field its print font size; it is kept at runtime for reflection.
 */
package com.jalvonex.supercarstore.printer.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字体大小
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface FontSize {
    // Required; no default size is given.
    int value();
}
