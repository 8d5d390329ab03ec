/*
 * Static helpers that fake device state through Robolectric's shadows. install registers a package
 * with a label and, when launchable, a launcher activity named after the package plus .Main.
 * enableLockService turns accessibility on and lists the app's AppsService as enabled. Tests call
 * these before building the activity or service that reads this state.
 */
package zenranor;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

/**
 * Sets up what the app finds on the device: installed packages, with a launcher screen when
 * asked, and the lock service's accessibility setting.
 */
public class TestApps {

    public static void install(String packageName, String label, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        if (launchable) {
            ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.activityInfo = new ActivityInfo();
            resolveInfo.activityInfo.packageName = packageName;
            resolveInfo.activityInfo.name = packageName + ".Main";
            resolveInfo.activityInfo.applicationInfo = info.applicationInfo;
            // Registering the entry for a MAIN/LAUNCHER intent limited to this package makes the
            // app launchable; with launchable false, the package is installed but has no launcher
            // entry.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            .setPackage(packageName), resolveInfo);
        }
    }

    public static void enableLockService() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Both settings are written: the global accessibility switch, and the enabled-service list
        // holding the component in package/class form.
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.fsapps.fingerprint.applock/zenranor.services.AppsService");
    }
}
