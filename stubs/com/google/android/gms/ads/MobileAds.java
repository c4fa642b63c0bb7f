// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad service is not
// rebuilt. Ads "load" at once with no content, so the app's ad code can run end to end.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Nothing to set up: tells the listener at once that initialisation is complete. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back before returning, where the SDK calls back later.
        listener.onInitializationComplete(new InitializationStatus() {});
    }
}
