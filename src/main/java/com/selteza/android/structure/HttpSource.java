/*
 * A UrlSource subtype that adds no fields and overrides nothing.
 */
package com.selteza.android.structure;

public class HttpSource extends UrlSource {
}
