/*
 * Accessibility service that watches window-state changes, records the foreground package in
 * AppLockStore and starts AppPinActivity over any package in "locked_apps" unless "temp_unlock" is
 * set. Each event first gathers the keyboard input-method packages, so a keyboard window neither
 * counts as an app switch nor triggers the lock. Moving from the recorded package to a different
 * non-keyboard one clears "temp_unlock" before the lock check runs. onServiceConnected limits the
 * events to window-state changes.
 */
package zenranor.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import zenranor.activities.AppPinActivity;

import com.fsapps.fingerprint.applock.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.lock.AppLockStore;

public class AppsService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Keyboard packages are collected so that they are never treated as the foreground app.
        ArrayList<String> keyboardPackages = new ArrayList<String>();
        InputMethodManager imeManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imeManager != null) {
            List<InputMethodInfo> imeList = imeManager.getInputMethodList();

            // A package is added once per enabled keyboard-mode subtype, so it can appear more
            // than once; the contains checks below are unaffected.
            for (int i = 0; i < imeList.size(); i++) {
                InputMethodInfo currentIME = imeList.get(i);
                List<InputMethodSubtype> subtypes = imeManager
                        .getEnabledInputMethodSubtypeList(currentIME, true);
                for (InputMethodSubtype subtype : subtypes)
                    if (subtype.getMode().equals("keyboard"))
                        keyboardPackages.add(currentIME.getPackageName());
            }
        }

        AppLockStore appLockStore = new AppLockStore(
                getApplicationContext());
        // Read before this event's package is stored, so it holds the previous foreground package.
        String prevActivity = appLockStore.getCurrentActivity();
        try {
            if (event
                    .getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {


                // A null package or class name makes toString throw, which the catch below
                // swallows, so that event is skipped.
                final ComponentName cn = new ComponentName(event
                        .getPackageName().toString(), event.getClassName()
                        .toString());
                // Events with an empty package, from system UI or from the listed app package
                // return here, before the stored activity or the unlock flag is touched.
                if ("".equals(cn.getPackageName())
                        || (cn.getPackageName().equals("com.android.systemui")
                        || "com.fsapps.fingerprint.applock".equals(cn.getPackageName())))
                    return;

                // Leaving the temporarily unlocked app locks it again; a keyboard does not leave it.
                if (null != prevActivity && !prevActivity.equals(cn.getPackageName())
                        && !keyboardPackages.contains(cn.getPackageName()))
                    appLockStore.setBool("temp_unlock", false);

                if (!keyboardPackages.contains(cn.getPackageName()))
                    appLockStore.setCurrentActivity(cn.getPackageName());

                // Example: the previous package is "a" and the event is locked package "b" with
                // temp_unlock true; the step above clears the flag, so tmpUnlock is false and the
                // PIN screen starts for "b".
                Set<String> persistedPackages = appLockStore.getStringSet("locked_apps");
                boolean tmpUnlock = appLockStore.isFlagSet("temp_unlock");
                if (!keyboardPackages.contains(cn.getPackageName())) {
                    if (tmpUnlock) {

                        Log.i("", "");
                    } else if (persistedPackages
                            .contains(cn.getPackageName())) {
                        Intent pinIntent = new Intent(
                                AppsService.this,
                                AppPinActivity.class);
                        pinIntent.putExtra("prev_activity",
                                "external_activity");
                        pinIntent.putExtra("app_launch",
                                cn.getPackageName());
                        // A service is not an activity context, so NEW_TASK is needed to start
                        // one; EXCLUDE_FROM_RECENTS keeps the PIN screen out of the recents list.
                        pinIntent
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        pinIntent
                                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                        // The logo id is stored before the PIN screen starts.
                        appLockStore.setLogoId(R.mipmap.ic_launcher);
                        startActivity(pinIntent);
                    }
                }

            }

        } catch (Exception ignored) {

        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {
        AccessibilityServiceInfo config = new AccessibilityServiceInfo();
        config.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        config.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        // Events of the same type are delivered no more often than once every 100 milliseconds.
        config.notificationTimeout = 100;
        setServiceInfo(config);
    }

}
