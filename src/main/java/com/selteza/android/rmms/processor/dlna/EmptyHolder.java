/*
 * Declares a package-private class with no fields, constructors or methods.
 */
package com.selteza.android.rmms.processor.dlna;

class EmptyHolder {
}
