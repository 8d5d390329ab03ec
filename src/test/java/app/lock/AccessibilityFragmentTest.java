/*
 * Drives the intro activity through its accessibility slide. It checks that the slide blocks
 * paging and back, that the first button tap needs a ticked disclosure before accessibility
 * settings open, and that later taps go straight there. It also checks that turning the lock
 * service on and resuming ends the intro. The slide is found in the content container and the
 * dialog through ShadowDialog, which is reset before the second tap so that the absence of a
 * dialog can be seen.
 */
package app.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.fsapps.fingerprint.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import zenranor.TestApps;
import zenranor.activities.AppIntroActivity;
import zenranor.activities.MainActivity;

/**
 * Job 2: the intro's slide holds the user until the lock service is on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Searches the view tree depth-first for the first CheckBox and returns null if there is none,
     * so a dialog without one fails at setChecked with a NullPointerException.
     */
    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox)
            return (CheckBox) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = findCheckBox(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void disclosureThenSettingsThenTheIntroEndsOnceTheServiceIsOn() {
        ActivityController<AppIntroActivity> controller =
                Robolectric.buildActivity(AppIntroActivity.class).setup();
        AppIntroActivity activity = controller.get();
        AccessibilityFragment slide = (AccessibilityFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        View button = activity.findViewById(R.id.accButton);
        assertTrue(button.isEnabled());
        assertFalse(slide.canGoForward());
        assertFalse(slide.canGoBackward());
        // Neither nextSlide nor back may leave the slide while the service is off, so the activity
        // must still be running.
        activity.nextSlide();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View accept = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The positive button stays disabled until the disclosure's checkbox is ticked.
        assertFalse(accept.isEnabled());
        findCheckBox(dialog.getWindow().getDecorView()).setChecked(true);
        assertTrue(accept.isEnabled());
        accept.performClick();
        // Idling the main looper lets any work posted by the click run before the preference and
        // the started intent are read.
        ShadowLooper.idleMainLooper();
        // Accepting must write false under startX; reading with a default of true makes a missing
        // write fail the check.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("startX", true));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        // Accepted once: the next tap goes straight to settings.
        ShadowDialog.reset();
        button.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        TestApps.enableLockService();
        // Pausing and resuming makes the activity re-check the service, which must now disable the
        // button, finish the intro and start MainActivity.
        controller.pause().resume();
        assertFalse(button.isEnabled());
        assertTrue(activity.isFinishing());
        assertTrue(new AppLockStore(app).isFlagSet("INTRO_PREFERENCE_KEY"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void buttonIsDisabledWhileTheServiceIsOn() {
        TestApps.enableLockService();
        AppIntroActivity activity = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        assertFalse(activity.findViewById(R.id.accButton).isEnabled());
    }
}
