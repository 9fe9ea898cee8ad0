/*
 * Annotation that holds several ReflectName entries on one type or method. It is kept at runtime
 * for reflection and is marked as internal API.
 */
package com.qualetix.libs.com.cryptomorin.xseries.reflection.proxy.annotations;

import com.cryptomorin.xseries.reflection.proxy.annotations.ReflectName;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.ApiStatus;

/**
 * Multiple {@link ReflectName}s in one annotation.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@ApiStatus.Internal
public @interface ReflectNames {
    // Each element is one ReflectName, in the order they were declared.
    ReflectName[] value();
}
