/*
 * Stand-in for Google's ads SDK: an ad request that asks no server for anything.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    /**
     * The builder takes no options here, unlike the SDK's.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
