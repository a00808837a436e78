// Stand-in for Google Mobile Ads' AdRequest and its Builder (com.google.android.gms.ads, not on Maven Central): carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder tagForChildDirectedTreatment(boolean tag) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
