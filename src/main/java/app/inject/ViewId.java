/*
 * Runtime field annotation that gives the view resource id directly; ViewInjector prefers it over
 * ViewKey and over the field name.
 */
package app.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewId {
    /**
     * 控件资源id
     */
    int id();
}
