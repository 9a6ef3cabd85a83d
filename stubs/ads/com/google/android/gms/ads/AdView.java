/*
 * Stand-in of the Google Mobile Ads SDK class of the same name, for building and testing
 * without it: no network, no ads. It is an empty view and loadAd does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** Nothing is requested or shown. */
    public void loadAd(AdRequest request) {
    }
}
