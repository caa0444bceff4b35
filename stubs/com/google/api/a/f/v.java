/*
 * Stand-in for the obfuscated google-api-java-client annotation com.google.api.a.f.v (the field
 * "Key" annotation of that build): it is a stand-in, not the real library. a() names the XML
 * element ("media:group") or attribute ("@url") the field is read from. The stand-in XML mapper
 * com.google.api.client.xml.Xml reads it.
 */
package com.google.api.a.f;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface v {
    String a() default "##default";
}
