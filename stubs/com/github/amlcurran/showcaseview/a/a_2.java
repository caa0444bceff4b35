/*
 * Stand-in for ShowcaseView's target type under the obfuscated name this project's code uses,
 * com.github.amlcurran.showcaseview.a.a_2 (not the real library): a() gives the point on screen
 * that the showcase highlights.
 */
package com.github.amlcurran.showcaseview.a;

import android.graphics.Point;

public interface a_2 {
	Point a();
}
