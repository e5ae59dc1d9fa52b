/*
 * Method annotation, kept at runtime so reflection can read it, that carries a single text
 * description.
 */
package com.zoho.appcreator.admintools.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD})
public @interface FunctionDescription {
	String value();
}
