/*
 * Tests the settings screen by opening it the way the app list does, through its settings menu
 * item, then clicking each preference in the fragment shown in the content container. Each click
 * is judged by the next started activity, a summary text, a stored flag or a toast. A second test
 * builds the screen directly with the lock service on. A third makes activity resolution strict,
 * so the store link has no activity to open.
 */
package zenranor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.ActionBar;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.fsapps.fingerprint.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.lock.AppLockStore;
import zenranor.TestApps;

/**
 * Job 5: the settings screen, opened from the app list's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsActivity activity;
    private SettingsActivity.SettingsFragment fragment;

    @Before
    public void openFromTheAppList() {
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_settings);
        // The intent MainActivity started for the menu item is reused, so the settings screen gets
        // exactly the extras it was sent.
        Intent intent = shadowOf(list).getNextStartedActivity();
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        fragment = (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    private Intent click(String key) {
        fragment.findPreference(key).performClick();
        // Returns the next intent the activity started, or null if the click started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachPreferenceDoesItsJobAndBackAndUpLeave() {
        Intent owner = click("owner_key");
        assertEquals(Intent.ACTION_VIEW, owner.getAction());
        assertEquals("market://search?q=pub:ExampleStudio", owner.getDataString());

        Preference access = fragment.findPreference("access_key");
        assertEquals(activity.getString(R.string.access_off), access.getSummary());
        // With the service off, the summary reads access_off and a click opens accessibility
        // settings.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, click("access_key").getAction());

        Intent pass = click("pass_key");
        assertEquals(AppPinActivity.class.getName(), pass.getComponent().getClassName());
        // The PIN preference opens AppPinActivity with type 2, which is its change mode.
        assertEquals(2, pass.getIntExtra("type", 0));

        CheckBoxPreference color = fragment.findPreference("color_key");
        // The colour checkbox starts unchecked, and each click flips both its summary and the
        // color_key flag that the lock screen reads.
        assertEquals(activity.getString(R.string.disable_color), color.getSummary());
        color.performClick();
        assertEquals(activity.getString(R.string.enable_color), color.getSummary());
        assertTrue(new AppLockStore(app).isFlagSet("color_key"));
        color.performClick();
        assertEquals(activity.getString(R.string.disable_color), color.getSummary());
        assertFalse(new AppLockStore(app).isFlagSet("color_key"));

        ActionBar bar = activity.getSupportActionBar();
        // Up is shown in the action bar, and selecting home finishes the screen.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accessIsShownOnAndBackLeaves() {
        TestApps.enableLockService();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment shown = (SettingsActivity.SettingsFragment) settings
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        Preference access = shown.findPreference("access_key");
        assertEquals(settings.getString(R.string.access_on), access.getSummary());
        access.performClick();
        // With the service already on, clicking the access preference starts nothing.
        assertNull(shadowOf(settings).getNextStartedActivity());

        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void ownerShowsAMessageWhenNoMarketIsFound() {
        // Strict activity checking makes starting an intent with no matching activity fail, so the
        // store link falls back to the toast.
        shadowOf(app).checkActivities(true);
        fragment.findPreference("owner_key").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Couldn't find market", ShadowToast.getTextOfLatestToast());
    }
}
