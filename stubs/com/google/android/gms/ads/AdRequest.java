// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad service is not
// rebuilt. Ads "load" at once with no content, so the app's ad code can run end to end.
package com.google.android.gms.ads;

public class AdRequest {
    /**
     * Only build() exists here, unlike the SDK's builder, which takes request options.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
