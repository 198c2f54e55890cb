// Stand-in for the Google Maps v1 add-on class com.google.android.maps.MapActivity, which no
// Maven Central package serves. It carries only what qmactivity.QMMapActivity uses: it is a plain
// Activity (lifecycle, intent, title, window, receivers all come from android.app.Activity) plus
// the add-on's abstract isRouteDisplayed(). It draws no map.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    /**
     * The add-on asks every map screen whether it shows a route (for its terms of service).
     */
    protected abstract boolean isRouteDisplayed();
}
