package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for the Google Mobile Ads SDK's ad request (not served here): no ad is ever loaded, so
 * the request keeps none of the extras that the app hands it.
 */
public class AdRequest {

    public static final class Builder {
        /**
         * Drops the extras; the SDK's builder keeps them.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
