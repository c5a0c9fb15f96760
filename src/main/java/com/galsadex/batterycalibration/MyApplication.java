/*
 * At application start, sets AvenirRoman.otf as the font for the DEFAULT and SANS_SERIF typeface
 * names through FontOverride.
 */
package com.galsadex.batterycalibration;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FontOverride.setDefaultFont(this, "DEFAULT", "AvenirRoman.otf");
        FontOverride.setDefaultFont(this, "SANS_SERIF", "AvenirRoman.otf");
    }
}
