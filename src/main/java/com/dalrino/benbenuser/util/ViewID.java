/*
 * A field annotation kept at runtime; Utils.bindViews reads its id by reflection and assigns the
 * matching view to the field.
 */
package com.dalrino.benbenuser.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field to be bound to the view with this id by initViews.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewID {
    int id();
}
