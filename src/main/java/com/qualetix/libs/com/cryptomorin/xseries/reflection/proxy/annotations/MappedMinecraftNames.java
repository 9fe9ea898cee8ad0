/*
 * Annotation that holds several MappedMinecraftName entries on one type or method. It is kept at
 * runtime so that reflection can read the whole group.
 */
package com.qualetix.libs.com.cryptomorin.xseries.reflection.proxy.annotations;

import com.cryptomorin.xseries.reflection.proxy.annotations.MappedMinecraftName;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Groups multiple {@link MappedMinecraftName}s on a class or method.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MappedMinecraftNames {
    // Each element is one mapped-name entry, and the array may be empty.
    MappedMinecraftName[] value();
}
