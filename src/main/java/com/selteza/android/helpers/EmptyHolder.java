/*
 * Declares an empty package-private class with no members.
 */
package com.selteza.android.helpers;

class EmptyHolder {
}
