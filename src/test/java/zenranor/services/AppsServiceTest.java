/*
 * Drives AppsService by feeding it window-state-changed accessibility events for a package, then
 * checking what it starts and stores. That covers the PIN screen and its extras for a locked app,
 * the current app, and the temp_unlock flag. One test adds a shadow so an installed input method
 * counts as a keyboard, and the last sends the boot broadcast to see the service started.
 */
package zenranor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import app.lock.AppLockStore;
import zenranor.activities.AppPinActivity;

/**
 * Job 6, the lock service, and job 9, its start on boot.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppLockStore store = new AppLockStore(app);
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own service.
     */
    private final AppsService service = Robolectric.setupService(AppsService.class);

    /**
     * Builds an event for the package's Main class, hands it to the service, and returns the
     * activity the service started, or null if it started none.
     */
    private Intent windowChange(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(packageName + ".Main");
        service.onAccessibilityEvent(event);
        return shadowOf(service).getNextStartedActivity();
    }

    @Test
    public void aLockedAppOpensThePinScreen() {
        store.addToSet("com.example.camera", "locked_apps");
        // An app outside locked_apps starts nothing. The locked one starts AppPinActivity with the
        // extras the lock screen reads and records camera as the current app.
        assertNull(windowChange("com.example.mail"));

        Intent pin = windowChange("com.example.camera");
        assertEquals(AppPinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("external_activity", pin.getStringExtra("prev_activity"));
        assertEquals("com.example.camera", pin.getStringExtra("app_launch"));
        assertEquals("com.example.camera", store.getCurrentActivity());

        // The PIN screen and system UI neither lock nor count as leaving the app.
        assertNull(windowChange(app.getPackageName()));
        assertNull(windowChange("com.android.systemui"));
        assertEquals("com.example.camera", store.getCurrentActivity());
    }

    @Test
    public void aTemporaryUnlockLastsUntilTheAppIsLeft() {
        store.addToSet("com.example.camera", "locked_apps");
        // This is the state right after an unlock: camera is current and temp_unlock is set, so
        // returning to camera starts nothing.
        store.setCurrentActivity("com.example.camera");
        store.setBool("temp_unlock", true);
        assertNull(windowChange("com.example.camera"));
        assertTrue(store.isFlagSet("temp_unlock"));

        // Switching to another app clears the flag, so coming back to camera locks it again.
        assertNull(windowChange("com.example.mail"));
        assertFalse(store.isFlagSet("temp_unlock"));
        assertEquals(AppPinActivity.class.getName(),
                windowChange("com.example.camera").getComponent().getClassName());
    }

    /** Robolectric's input method manager reports no enabled subtypes; this one is a keyboard. */
    @Implements(InputMethodManager.class)
    public static class KeyboardSubtypes extends ShadowInputMethodManager {
        @Implementation
        protected List<InputMethodSubtype> getEnabledInputMethodSubtypeList(InputMethodInfo info,
                                                                             boolean implicit) {
            // Reports one keyboard-mode subtype for every input method, so the registered one
            // counts as a keyboard.
            return Arrays.asList(new InputMethodSubtype.InputMethodSubtypeBuilder()
                    .setSubtypeMode("keyboard").build());
        }
    }

    @Test
    @Config(shadows = KeyboardSubtypes.class)
    public void aKeyboardKeepsTheTemporaryUnlock() {
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setInputMethodInfoList(Arrays.asList(new InputMethodInfo(
                        "com.example.keys", "com.example.keys.Ime", "Keys", null)));
        store.addToSet("com.example.camera", "locked_apps");
        store.setCurrentActivity("com.example.camera");
        store.setBool("temp_unlock", true);
        // A window from the keyboard's package does not count as leaving camera, so the unlock
        // survives the round trip.
        assertNull(windowChange("com.example.keys"));
        assertNull(windowChange("com.example.camera"));
        assertTrue(store.isFlagSet("temp_unlock"));
    }

    @Test
    public void bootStartsTheService() {
        // Idling the main looper lets the boot receiver run before the started services are read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(AppsService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
