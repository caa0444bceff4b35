/*
 * A second provider class that inherits all of MediaProvider's suggestion behaviour.
 */
package com.selteza.android.providers;

public class PlayMediaProvider extends MediaProvider {
}
