/*
 * Stand-in for ShowcaseView's event listener under the obfuscated name this project's code uses,
 * com.github.amlcurran.showcaseview.g (not the real library). a() is called when the showcase is
 * being hidden, b() once it is gone from the screen, c() when it is shown.
 */
package com.github.amlcurran.showcaseview;

public interface g {
	void a(ShowcaseView showcaseView);

	void b(ShowcaseView showcaseView);

	void c(ShowcaseView showcaseView);
}
