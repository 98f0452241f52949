/*
 * Marks a method parameter, kept at runtime, with its HTTP request key name and an encoded flag
 * defaulting false.
 */
package com.peldevo.www.http.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * http请求参数注解
 *
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpKeyName {
    String value();

    boolean encoded() default false;
}
