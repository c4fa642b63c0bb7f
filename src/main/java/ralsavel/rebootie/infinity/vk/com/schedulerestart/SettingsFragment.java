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
 * Preference screen built from pref_main. It listens for preference changes only between onResume() and
 * onPause(), on the preferences object assigned in onActivityCreated().
 */
public class SettingsFragment extends PreferenceFragmentCompat implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private SharedPreferences preferences;
	private Activity activity;

	// Stops listening for preference changes
	@Override
	public void onPause() {
		super.onPause();
		// Must stay paired with the registration in onResume(). Both use the preferences field set in
		// onActivityCreated(), so onActivityCreated() has to run first or this call throws.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	// Starts listening for preference changes
	@Override
	public void onResume() {
		super.onResume();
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

		activity = getActivity();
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Relies on activity having been set in onAttach. This reads the app's default preferences
		// file.
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);

		if (getView() != null) {
			getListView().setVerticalScrollBarEnabled(false);
			getListView().setBackgroundColor(0);
			getListView().setBackgroundColor(getResources().getColor(R.color.colorBlueBackground));
		}

		// findPreference returns null when pref_main has no such key, so the click handler is
		// attached only when the entry exists.
		Preference displayPreference = findPreference("pref_suggestions_report");
		if (displayPreference != null) {

			// Opens a mail chooser with a prefilled suggestions message
			displayPreference.setOnPreferenceClickListener(pref -> {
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
