// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad service is not
// rebuilt. Ads "load" at once with no content, so the app's ad code can run end to end.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdOpened() {}

    public void onAdLoaded() {}

    public void onAdLeftApplication() {}

    public void onAdClicked() {}
}
