// Stand-in for Google Mobile Ads' AdRequest (ad service, not rebuilt): a request without targeting.
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
