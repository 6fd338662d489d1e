/*
 * Replacement for ActiveAndroid's @Column (no registry serves ActiveAndroid): names a model field's column.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * Only name is kept here; ActiveAndroid's Column also has options such as notNull and unique.
     */
    String name();
}
