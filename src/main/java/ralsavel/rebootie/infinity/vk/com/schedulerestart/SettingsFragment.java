package ralsavel.rebootie.infinity.vk.com.schedulerestart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

/**
 * Preference screen built from pref_main. It listens for preference changes only between T() and
 * S(), on the preferences object assigned in b().
 */
public class SettingsFragment extends PreferenceFragmentCompat implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private SharedPreferences preferences;
	private Activity activity;

	// Stops listening for preference changes
	@Override
	public void S() {
		super.S();
		// Must stay paired with the registration in T(). Both use the preferences field set in
		// b(), so b() has to run first or this call throws.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	// Starts listening for preference changes
	@Override
	public void T() {
		super.T();
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		activity = e();
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.pref_main, rootKey);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
		// Relies on activity having been set in onAttach. This reads the app's default preferences
		// file.
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);

		if (F() != null) {
			m0().setVerticalScrollBarEnabled(false);
			m0().setBackgroundColor(0);
			m0().setBackgroundColor(y().getColor(R.color.colorBlueBackground));
		}

		// findPreference returns null when pref_main has no such key, so the click handler is
		// attached only when the entry exists.
		Preference displayPreference = findPreference("pref_suggestions_report");
		if (displayPreference != null) {

			// Opens a mail chooser with a prefilled suggestions message
			displayPreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) pref -> {
				Intent mailIntent = new Intent(Intent.ACTION_SEND);
				// Restricts the chooser to apps that handle mail messages.
				mailIntent.setType("message/rfc822");
				mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
				mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Suggestions - Auto Reboot");
				mailIntent.putExtra(Intent.EXTRA_TEXT, "Hey Alex,\n\nThese are some of my suggestions to help improve\nAuto Reboot - :-\n\n\n\u2022 ");

				activity.startActivity(Intent.createChooser(mailIntent, "Send Suggestions"));

				// Returning true marks the click as handled.
				return true;
			});
		}
	}
}
