// Stand-in for the Google Mobile Ads SDK's AdRequest (19.x): an ad request with nothing targeted.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
