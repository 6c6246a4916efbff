/*
 * Gives a field a print priority level; it is kept at runtime for reflection.
 */
package com.jalvonex.supercarstore.printer.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该属性需要优先打印的级别
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface PrintPriorityLevel {
    // Required; no default level is given.
    int value();
}
