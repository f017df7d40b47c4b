// Stand-in for the Google Mobile Ads AdRequest: nothing is fetched, so its extras are not kept.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public AdRequest(Builder builder) {
    }

    public static class Builder {
        public Builder a(Bundle extras) {
            return this;
        }
    }
}
