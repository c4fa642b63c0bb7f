/*
 * Drives MainActivity end to end under Robolectric. Each test launches it rooted or not through
 * AppTest.launch, clicks views, drawer items and dialog buttons, then checks visibility, toasts,
 * started intents, the su log and billing state. Drawer items fire through the NavigationView's
 * menu and answers go to the newest AlertDialog. Each is followed by a looper drain, so the work a
 * click posts has run before the assertions.
 */
package ralsavel.rebootie.infinity.vk.com.schedulerestart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class MainActivityTest extends AppTest {

    /**
     * Fires the menu item as a drawer tap would, without opening the drawer; flag 0 requests no
     * special perform behaviour.
     */
    private static void drawerItem(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.nv)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Answers whichever AlertDialog is newest, so it must come right after the click that opens
     * the question.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void openShowsDrawerChannelAndRootRequestUntilRooted() {
        MainActivity activity = launch(false);
        assertEquals("Auto - Restart", activity.getSupportActionBar().getTitle().toString());
        View header = ((NavigationView) activity.findViewById(R.id.nv)).getHeaderView(0);
        assertEquals("Auto - Restart", ((TextView) header.findViewById(R.id.tvUserName)).getText().toString());
        // The notification channel exists once the activity has started, before any restart has
        // fired.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("Restart_Notifications_Channel_ID"));
        // Unrooted, the root request panel is visible and the add button is INVISIBLE rather than
        // GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlRequestRoot).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rootWhatsNext).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fabNew).getVisibility());

        // A second launch in the same test reads the new flag. With no restarts stored, the empty
        // view shows.
        MainActivity rooted = launch(true);
        assertEquals(View.GONE, rooted.findViewById(R.id.rlRequestRoot).getVisibility());
        assertEquals(View.VISIBLE, rooted.findViewById(R.id.constraintLayoutEmptyView).getVisibility());
        assertEquals(View.VISIBLE, rooted.findViewById(R.id.fabNew).getVisibility());
    }

    @Test
    public void requestRootSavesRootBeersVerdictAndShowsTheRestarts() {
        MainActivity activity = launch(false);
        activity.findViewById(R.id.btRequestRoot).performClick();
        // RootBeer finds an su binary on this host's PATH, so its verdict here is "rooted".
        assertEquals("Rooted", ShadowToast.getTextOfLatestToast());
        // The verdict goes into the same preference that launch() seeds, so later launches start
        // rooted.
        assertTrue(activity.prefs.getBoolean("keyIsDeviceRooted", false));
        assertEquals(View.GONE, activity.findViewById(R.id.rlRequestRoot).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabNew).getVisibility());
    }

    @Test
    public void leavingAsksFirstAndOnlyYesFinishes() {
        MainActivity activity = launch(false);
        activity.findViewById(R.id.btGetMeOutOfHere).performClick();
        // No keeps the activity running, and the button still works afterwards, so Yes can then
        // finish it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btGetMeOutOfHere).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restartNowRunsSuRebootOnYes() throws Exception {
        // SU_STUB_LOG names the file where the su on the PATH logs its arguments. Deleting it
        // first means the read below sees only this test's call. If the variable is unset, new
        // File throws NullPointerException.
        File suLog = new File(System.getenv("SU_STUB_LOG"));
        suLog.delete();
        MainActivity activity = launch(true);
        drawerItem(activity, R.id.nav_restart_now);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Unlike the scheduled reboot in ReceiversTest, this read does not poll, so the su call
        // must have logged by the time answer returns.
        assertEquals("-c reboot", Files.readString(suLog.toPath()).trim());
    }

    @Test
    public void settingsOpenFromMenuAndDrawerAndMailSuggestions() {
        MainActivity activity = launch(true);
        // The toolbar menu and the drawer each start Settings. getNextStartedActivity consumes
        // intents in order, so the second call sees the drawer's intent.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        drawerItem(activity, R.id.nav_settings);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.class.getName(), opened.getComponent().getClassName());

        // Builds Settings from the intent the drawer sent, so it starts as the app would start it.
        Settings settings = Robolectric.buildActivity(Settings.class, opened).setup().get();
        assertEquals("Settings", settings.getSupportActionBar().getTitle().toString());
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        fragment.findPreference("pref_suggestions_report").performClick();
        // The suggestions preference wraps a mail intent in a chooser; the mail itself is the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Suggestions - Auto Reboot", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey Alex"));
    }

    @Test
    public void supportDialogListsProductsAndAsksTheStoreForTheClickedOne() {
        MainActivity activity = launch(true);
        drawerItem(activity, R.id.nav_support_development);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView products = dialog.findViewById(R.id.rvRecycler);
        // All three product rows are laid out in the dialog in product order, so index 1 is
        // Coffee.
        assertEquals(3, products.getChildCount());
        View coffee = products.getChildAt(1);
        assertEquals("Coffee", ((TextView) coffee.findViewById(R.id.tvProduct_item_title)).getText().toString());
        assertEquals("$2.95", ((TextView) coffee.findViewById(R.id.tvPrice)).getText().toString());

        // With nothing owned, checking purchases only reports so by toast; the dialog stays open,
        // as checked below.
        dialog.findViewById(R.id.btCheckPurchases).performClick();
        assertEquals("You Haven't Purchased Anything", ShadowToast.getTextOfLatestToast());
        String[] ids = {"00_cookie", "01_coffee", "02_family_meal"};
        for (int i = 0; i < ids.length; i++) {
            // Each row click starts a purchase through an IntentSender with request code 32459.
            // The product id travels as the productId extra of the PendingIntent's saved intent.
            products.getChildAt(i).performClick();
            ShadowActivity.IntentSenderRequest purchase = shadowOf(activity).getLastIntentSenderRequest();
            assertEquals(32459, purchase.requestCode);
            assertEquals(ids[i], shadowOf(((RoboIntentSender) purchase.intentSender).getPendingIntent()).getSavedIntent().getStringExtra("productId"));
        }
        assertTrue(dialog.isShowing());

        // The purchase screen's result, with data that the placeholder licence key cannot verify.
        Intent result = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"01_coffee\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
        activity.onActivityResult(32459, Activity.RESULT_OK, result);
        // Because the result fails verification, isFirstLoadShown stays false.
        assertFalse(activity.billingProcessor.isFirstLoadShown());
    }

    @Test
    public void anOwnedProductIsRestoredAndRemovesAds() {
        ((StandInStoreApplication) app).billingService.markOwned("01_coffee");
        launch(true);
        assertEquals("Purchases Restored", ShadowToast.getTextOfLatestToast());

        // The second launch is the one checked. Seven seconds covers the 5 s wait and the 1.5 s
        // preparing dialog seen in the ads test, yet no ad view or preparing dialog appears.
        MainActivity activity = launch(true);
        assertTrue(activity.billingProcessor.isFirstLoadShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(activity.adView);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        drawerItem(activity, R.id.nav_support_development);
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rvRecycler)).getChildAt(1).performClick();
        // Clicking the owned coffee row answers with a thank-you toast.
        assertEquals("Already Donated. Thank You!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsShowBannerThenInterstitialAfterFiveSeconds() {
        MainActivity activity = launch(true);
        assertNotNull(activity.adView);
        // At 5 s the preparing dialog is showing; 1.5 s later it has closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ProgressDialog preparing = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(preparing.isShowing());
        assertEquals("Preparing to show Ad", shadowOf(preparing).getMessage().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(preparing.isShowing());
    }

    @Test
    public void exitFinishes() {
        MainActivity activity = launch(true);
        // Exit finishes at once, with no question, unlike the leave button.
        drawerItem(activity, R.id.nav_exit);
        assertTrue(activity.isFinishing());
    }
}
