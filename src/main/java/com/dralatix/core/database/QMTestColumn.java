package com.dralatix.core.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a column-name constant of a model with the column's value type and, where set, its
 * default value written as text (e.g. "true", "22").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface QMTestColumn {
    Class<?> type();

    String defaultStringValue() default "";
}
