// Stand-in for the Google Mobile Ads AdRequest: keeps the extras bundle a request was built with.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public final Bundle extras;

    public AdRequest(Builder builder) {
        this.extras = builder.extras;
    }

    public static class Builder {
        Bundle extras;

        public Builder a(Bundle extras) {
            this.extras = extras;
            return this;
        }
    }
}
