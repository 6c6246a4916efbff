/*
 * Marks a field to print in inverse colour; it is kept at runtime for reflection.
 */
package com.jalvonex.supercarstore.printer.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface FontInverseColor {

}
