/*
 * Parameter annotation, kept at runtime, that gives a name, description text, type label, required
 * flag and a properties class array.
 */
package com.zoho.appcreator.admintools.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ParameterDescription {
	String name() default "";
	String value() default "";
	String type() default "string";
	boolean required() default false;
	/**
	 * Defaults to a one-element array holding Object.class, never to an empty array.
	 */
	Class<?>[] properties() default { Object.class };
}
