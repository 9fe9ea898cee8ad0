package com.qualetix.libs.com.cryptomorin.xseries.reflection.proxy.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Represents an instance field.
 * Fields are declared as getters which accept exactly 1 instance parameter.
 *
 * <h2>Example:</h2>
 *
 * <pre>{@code
 * @Field
 * int x(Object instance);
 * }</pre>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Field {
}
