package ralsavel.rebootie.infinity.vk.com.schedulerestart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

/**
 * The host as a device without an app store: binding to the store's billing service fails, as it
 * does on Android when no store is installed. Named in robolectric.properties.
 */
public class NoStoreApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        shadowOf(this).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
    }
}
