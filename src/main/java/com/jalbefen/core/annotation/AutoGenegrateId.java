/*
 * Marks methods whose first argument should receive a generated id before the method runs.
 */
package com.jalbefen.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AutoGenegrateId {
    /**
     * Name of the field, declared on the first argument's own class, that receives the id.
     */
    String name();
}
