/*
 * Stand-in for the google-api-java-client (old GData generation) annotation
 * com.google.api.client.util.Key: it is a stand-in, not the real library. value() names the XML
 * element ("gphoto:id") or attribute ("@url") a field is read from, or, on a URL class, the query
 * parameter it is sent as; by default the field's own name. See com.google.api.client.xml.Xml.
 */
package com.google.api.client.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Key {
    String value() default "##default";
}
