/*
 * Test Application that builds one StoreBillingService in onCreate and registers it with the
 * shadow application as the service bound for the store's billing intent. It is kept in a field,
 * so tests can reach it, for example with markOwned before launch.
 */
package ralsavel.rebootie.infinity.vk.com.schedulerestart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StoreBillingService;

/**
 * The host's app store: binding to the store's billing service reaches the stand-in in stubs/,
 * which answers unpaid. Named in robolectric.properties.
 */
public class StandInStoreApplication extends Application {
    StoreBillingService billingService;

    @Override
    public void onCreate() {
        super.onCreate();
        billingService = new StoreBillingService(this);
        // The bind intent carries both this action and the store package, and the registration
        // matches that exact intent.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StoreBillingService.class.getName()), billingService);
    }
}
