package com.selteza.android.appwidget;

/**
 * Declares an empty package-private class with no fields or methods.
 */
class WidgetPlaceholder {

}
