/*
 * Exercises AppPinActivity through its two entry points: opened with type 2, as from settings, and
 * opened as the lock screen for an installed camera package. Helpers build the activity for an
 * intent, type a PIN and press the button. The tests read the outcome from toasts, the finishing
 * state, the temp_unlock flag, the stored PIN and the next started activity.
 */
package zenranor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.fsapps.fingerprint.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.lock.AppLockStore;
import zenranor.TestApps;

/**
 * Jobs 7 and 8: unlocking with the PIN, and setting it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPinActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppLockStore store = new AppLockStore(app);

    /**
     * Installed with a launcher entry so the lock screen has a real package to launch and to take
     * colours from.
     */
    @Before
    public void installTheLockedApp() {
        TestApps.install("com.example.camera", "Camera", true);
    }

    private AppPinActivity open(Intent intent) {
        return Robolectric.buildActivity(AppPinActivity.class,
                intent.setClass(app, AppPinActivity.class)).setup().get();
    }

    private AppPinActivity lockScreen() {
        // These are the extras the lock service sends: where the screen was opened from and which
        // app it guards.
        return open(new Intent().putExtra("prev_activity", "external_activity")
                .putExtra("app_launch", "com.example.camera"));
    }

    private void enter(AppPinActivity activity, String pin) {
        ((EditText) activity.findViewById(R.id.pin)).setText(pin);
        activity.findViewById(R.id.pin_button).performClick();
    }

    /**
     * Saving in change mode must finish the screen at once, and that is the only check made here.
     */
    private void setPin(String pin) {
        AppPinActivity settings = open(new Intent().putExtra("type", 2));
        enter(settings, pin);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aNewPinIsNeededForTheNextUnlock() {
        setPin("1111");
        AppPinActivity settings = open(new Intent().putExtra("type", 2));
        // An empty entry in change mode shows the empty-PIN message and keeps the screen open,
        // leaving 1111 stored.
        enter(settings, "");
        assertEquals(app.getString(R.string.pin_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        setPin("4321");

        AppPinActivity lock = lockScreen();
        // After the change to 4321, the old PIN 1111 is wrong; neither it nor an empty entry
        // unlocks the app or launches anything.
        enter(lock, "1111");
        assertEquals(app.getString(R.string.pin_wrong), ShadowToast.getTextOfLatestToast());
        enter(lock, "");
        assertEquals(app.getString(R.string.pin_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        assertFalse(store.isFlagSet("temp_unlock"));
        assertNull(shadowOf(lock).getNextStartedActivity());

        enter(lock, "4321");
        assertTrue(store.isFlagSet("temp_unlock"));
        // The launch intent is checked by package only, against the app named in app_launch.
        assertEquals("com.example.camera", shadowOf(lock).getNextStartedActivity().getPackage());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theFirstLockTakesANewPinAndUnlocks() {
        // No PIN is stored yet, so the lock screen is in setting mode: 2468 is saved and also
        // unlocks the app.
        AppPinActivity lock = lockScreen();
        enter(lock, "2468");
        assertEquals("2468", store.getPin());
        assertTrue(store.isFlagSet("temp_unlock"));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void backGoesHomeAndStaysLocked() {
        setPin("4321");
        AppPinActivity lock = lockScreen();
        lock.onBackPressed();
        assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(lock.isFinishing());
        assertFalse(store.isFlagSet("temp_unlock"));
    }

    @Test
    public void showsTheStoredLogoAndTheLockedAppsColours() {
        // A plain red ColorDrawable averages to red, so the background must come out red, with
        // white as the readable text colour on it.
        store.setLogoId(R.mipmap.ic_launcher);
        store.setBool("color_key", true);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.camera",
                new ColorDrawable(Color.RED));
        AppPinActivity lock = lockScreen();
        assertEquals(R.mipmap.ic_launcher, shadowOf(((ImageView) lock.findViewById(R.id.logo))
                .getDrawable()).getCreatedFromResId());
        assertEquals(Color.RED,
                ((ColorDrawable) lock.findViewById(R.id.pin_root).getBackground()).getColor());
        assertEquals(Color.WHITE, ((EditText) lock.findViewById(R.id.pin)).getCurrentTextColor());
    }
}
