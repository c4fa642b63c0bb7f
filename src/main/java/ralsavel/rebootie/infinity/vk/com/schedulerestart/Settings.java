/*
 * Hosts the app's preference screens under a tinted toolbar. onCreate sets the layout, colours the
 * status and navigation bars and adds the top-level SettingsFragment once. When a nested
 * PreferenceScreen is tapped, the preference library calls onPreferenceStartScreen. That method
 * swaps in a new SettingsFragment rooted at the tapped screen's key and records the change on the
 * back stack, so Back and the toolbar's up arrow return to the parent screen with a fade.
 */
package ralsavel.rebootie.infinity.vk.com.schedulerestart;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceFragmentCompat;

public class Settings extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    Toolbar toolbar;
    FrameLayout fragmentContainer;

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragment, PreferenceScreen preferenceScreen) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        SettingsFragment fragment = new SettingsFragment();
        // The new fragment shows the tapped screen: onCreatePreferences reads this as its rootKey.
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, preferenceScreen.getKey());
        fragment.setArguments(args);
        transaction.replace(R.id.fragment_container, fragment);
        // The back stack entry lets Back return to the previous screen instead of closing the
        // activity.
        transaction.addToBackStack(null);
        transaction.commit();
        // Returning true tells the preference library that the navigation was handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade replaces the default transition, both when Back pops a screen and when it
        // finishes the activity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        toolbar = findViewById(R.id.toolbar);
        fragmentContainer = findViewById(R.id.fragment_container);
        fragmentContainer.setClickable(false);
        fragmentContainer.setFocusable(false);
        setSupportActionBar(toolbar);
        Window window = getWindow();
        // Clearing translucent status and drawing the bar backgrounds are both needed before
        // setStatusBarColor takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorBlueBackground));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.action_settings);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xff3f51b5));
        }

        if (fragmentContainer != null) {
            // Only on a fresh start. After recreation the fragment manager restores the existing
            // fragment and back stack, and adding another would put a duplicate on top.
            if (savedInstanceState == null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, new SettingsFragment());
                transaction.commit();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves exactly like Back, so it leaves a nested screen first.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
