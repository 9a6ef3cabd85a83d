/*
 * Stand-in of the Google Mobile Ads SDK class of the same name, for building and testing
 * without it: no network, no ads. A request carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
