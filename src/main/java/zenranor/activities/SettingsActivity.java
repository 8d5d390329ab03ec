/*
 * Hosts a preference screen that shows and edits settings stored in the same preferences that
 * AppLockStore reads. The fragment is added only on first creation. onCreatePreferences points the
 * preference manager at that file, inflates the XML, fills summaries from the current stored state
 * and wires the listeners. The owner row opens a market search, the pass row opens AppPinActivity,
 * the access row opens the system accessibility settings while the service is off, and the color
 * row relabels itself on change. Both back and the up arrow show an interstitial first.
 */
package zenranor.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.fsapps.fingerprint.applock.R;

import app.lock.AppLockStore;
import util.AdHelper;
import util.UiUtils;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        AdHelper.showInterstitial(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UiUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        AdHelper.init(this);
        // After recreation the fragment manager restores the fragment itself, so it is added here
        // only when there is no saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled like back: interstitial, then finish, returning true as
        // consumed.
        if (item.getItemId() == android.R.id.home) {
            AdHelper.showInterstitial(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Set in onCreatePreferences; the summary code and the accessibility click listener read
         * it.
         */
        public AppLockStore appPrefs;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            // A detached fragment returns before any preference is inflated.
            if (getActivity() == null)
                return;
            appPrefs = new AppLockStore(getActivity());
            // The values are kept in AppLockStore's file, where isFlagSet reads them.
            getPreferenceManager().setSharedPreferencesName("MyAppFile");
            setPreferencesFromResource(R.xml.pref_settings, rootKey);
            Preference ownerPref = findPreference("owner_key");
            Preference accessPref = findPreference("access_key");
            Preference passPref = findPreference("pass_key");
            CheckBoxPreference colorPref = findPreference("color_key");
            // If any of the four keys is missing from the XML, no summary or listener is set at
            // all.
            if (getActivity() == null || ownerPref == null || accessPref == null || passPref == null || colorPref == null)
                return;
            // Accessibility state is read once, while the preferences are inflated.
            accessPref.setSummary(appPrefs
                    .isAccessibilityEnabled() ? getActivity()
                    .getResources().getString(R.string.access_on) : getActivity()
                    .getResources().getString(R.string.access_off));
            // Only the enabled text is set here; when the flag is unset, the summary from the XML
            // stays.
            if (appPrefs.isFlagSet("color_key")) {
                    colorPref.setSummary(getActivity()
                            .getResources().getString(R.string.enable_color));
            }

            ownerPref
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            try {
                                // Opens a market: URI; with no app to handle it,
                                // ActivityNotFoundException is caught and a message is shown.
                                startActivity(new Intent(Intent.ACTION_VIEW)
                                        .setData(Uri
                                                .parse("market://search?q=pub:ExampleStudio")));
                            } catch (ActivityNotFoundException anf) {
                                UiUtils.showMessage(getActivity(),
                                        "Couldn't find market");
                            }
                            // Returning false leaves the click to the preference's default
                            // handling.
                            return false;
                        }
                    });
            passPref
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {

                            Intent intent = new Intent(getActivity(),
                                    AppPinActivity.class);
                            intent.putExtra("type",
                                    2);
                            startActivity(intent);
                            return false;
                        }
                    });
            accessPref
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {

                            // Opens the system settings only while the service is off; when it is
                            // on, the click does nothing here.
                            if (!appPrefs
                                    .isAccessibilityEnabled()) {
                                Intent accessibilityIntent = new Intent(
                                        android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                startActivity(accessibilityIntent);
                            }


                            return false;
                        }
                    });

            colorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    // The checkbox's new value arrives as a Boolean, so toString gives "true" or
                    // "false"; "true" selects the enable_color summary.
                    if (getActivity() != null)
                        preference
                                .setSummary(Boolean
                                        .parseBoolean(newValue.toString()) ? getActivity()
                                        .getResources().getString(
                                                R.string.enable_color)
                                        :
                                        getActivity()
                                                .getResources()
                                                .getString(
                                                        R.string.disable_color));

                    // Returning true lets the new value be saved.
                    return true;
                }

            });

        }

    }
}
