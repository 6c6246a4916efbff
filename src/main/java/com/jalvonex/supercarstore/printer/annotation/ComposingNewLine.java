package com.jalvonex.supercarstore.printer.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该属性是作为一个节点分隔点，使一整个对象的信息可以分段打印
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface ComposingNewLine {

}
