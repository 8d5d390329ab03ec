/*
 * Wraps the private "MyAppFile" SharedPreferences that hold lock settings: string sets such as
 * locked packages, the PIN, a logo id, the current activity and per-package or per-activity
 * "active" flags. It also provides helpers to check whether the app's AppsService is among the
 * enabled accessibility services and to launch a package. Its color helpers derive a text color
 * from an icon's average color. Writes use apply(), so new values are visible in memory at once
 * while the disk write happens later.
 */
package app.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;

import com.fsapps.fingerprint.applock.R;

import zenranor.services.AppsService;

import java.util.HashSet;
import java.util.Set;

public class AppLockStore {

    private final SharedPreferences prefs;
    private final Context context;

    /**
     * Removes every occurrence of the prefix followed by a dot, not only a leading one. For
     * example, ("com.a.Main", "com.a") gives "Main".
     */
    private static String stripPrefix(String s, String prefix) {
        return s.replace(prefix + ".", "");
    }

    /**
     * Keys take the form package/flag or package.Activity/flag. ("com.a", "com.a.Main", "active")
     * and ("com.a", "Main", "active") both give "com.a.Main/active", so the short and full
     * activity names share one key.
     */
    private static String buildKey(String pack, String activity, String flag) {
        if (activity == null) {
            return pack + "/" + flag;
        }

        return pack + "." + stripPrefix(activity, pack) + "/" + flag;
    }

    /**
     * Returns the default when no preferences object is held.
     */
    private boolean getBool(String key, boolean def) {
        if (prefs != null) {
            return prefs.getBoolean(key, def);
        }

        return def;
    }

    /**
     * Scaling to one pixel with filtering blends the image into a single color that approximates
     * its average; the temporary bitmap is recycled once read.
     */
    public static int averageColor(Bitmap inBitmap){
        Bitmap bitmap1x1 = Bitmap.createScaledBitmap(inBitmap, 1, 1, true);
        int pixelColor = bitmap1x1.getPixel(0, 0);
        bitmap1x1.recycle();

        return pixelColor;
    }

    /**
     * A BitmapDrawable's own bitmap is returned directly. Any other drawable is drawn onto a new
     * ARGB_8888 bitmap at its intrinsic size, or at 1x1 when it reports no size.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if(drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public int getContrastColor(Drawable drawable){
        int colorAverage = averageColor(toBitmap(drawable));
        int blue = Color.blue(colorAverage);
        int red = Color.red(colorAverage);
        int green = Color.green(colorAverage);
        // Weighted brightness on a 0 to 255 scale. White gives 255, which is above 186, so the
        // text is dark gray; mid gray 128 gives white text.
        double brightness = (red * 0.299) + (green * 0.587) + (blue * 0.114);

        if(brightness > 186)
            return Color.DKGRAY;

        return Color.WHITE;
    }

    public int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales the HSV value by 0.8 (1.0 becomes 0.8) and leaves hue and saturation; the result
        // comes back fully opaque.
        hsv[2] *= 0.8f; // value component
        return Color.HSVToColor(hsv);
    }

    public AppLockStore(Context context) {
        prefs = context.getSharedPreferences("MyAppFile",
                Context.MODE_PRIVATE);

        this.context = context;
    }

    public void addToSet(String packageName, String keyName) {
        // The set from getStringSet is copied before changing, since the instance
        // SharedPreferences returns must not be modified. Adding an existing entry leaves the
        // contents as they were.
        Set<String> locked_apps = prefs.getStringSet(keyName, new HashSet<>());

        if (locked_apps != null) {
            Set<String> new_locked_apps = new HashSet<>(locked_apps);
            new_locked_apps.add(packageName);
            prefs.edit().putStringSet(keyName, new_locked_apps).apply();
        }
    }

    public void removeFromSet(String packageName, String keyName) {
        Set<String> locked_apps = prefs.getStringSet(keyName, new HashSet<>());

        if (locked_apps != null) {
            Set<String> new_locked_apps = new HashSet<>(locked_apps);
            // Removing an absent entry still writes an unchanged copy.
            new_locked_apps.remove(packageName);
            prefs.edit().putStringSet(keyName, new_locked_apps).apply();
        }
    }

    public boolean isFlagSet(String flagName) {
        return prefs.getBoolean(flagName, false);
    }

    public void setBool(String key, boolean flag) {
        prefs.edit().putBoolean(key, flag).apply();
    }

    /**
     * An activity key falls back to the package key, which defaults to true. With only
     * "com.a/active" stored as false, isActive("com.a", "com.a.Main") is false; with nothing
     * stored, both levels are true.
     */
    public boolean isActive(String pack, String activity) {
        if (activity == null) {
            return getBool(buildKey(pack, null, "active"),true);
        }

        return getBool(buildKey(pack, activity, "active"), isActive(pack, null));
    }

    public String getCurrentActivity() {
        return prefs.getString("current_activity", null);
    }

    public void setCurrentActivity(String activity) {
        prefs.edit().putString("current_activity", activity).apply();
    }

    public void setLogoId(int id) {
        prefs.edit().putInt("LOGO_ID_PREFERENCE_KEY", id).apply();
    }

    public int getLogoId() {
        // Falls back to the launcher icon until a logo id is stored.
        return prefs.getInt("LOGO_ID_PREFERENCE_KEY", R.mipmap.ic_launcher);
    }

    /**
     * Null while no PIN has been set.
     */
    public String getPin() {
        return prefs.getString("PIN_PREFERENCE_KEY", null);
    }

    public void setPin(String pin) {
        prefs.edit().putString("PIN_PREFERENCE_KEY", pin).apply();
    }


    /**
     * Returns true only when the global accessibility switch is 1 and the colon-separated
     * ENABLED_ACCESSIBILITY_SERVICES list holds an entry equal, ignoring case, to
     * package/canonical class name of AppsService.
     */
    public boolean isAccessibilityEnabled() {
        String service = context.getPackageName() + "/" +
                AppsService.class.getCanonicalName();

        // A missing ACCESSIBILITY_ENABLED setting leaves this at 0, so the result is false.
        int enabled = 0;
        try {
            enabled = Settings.Secure.getInt(context.getApplicationContext()
                            .getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException ignored) {
        }

        TextUtils.SimpleStringSplitter splitter =
                new TextUtils.SimpleStringSplitter(':');

        if (enabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            if (settingValue != null) {
                splitter.setString(settingValue);
                while (splitter.hasNext()) {
                    String componentName = splitter.next();
                    if (componentName.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public Set<String> getStringSet(String setName) {
        // Returns an empty set for a name never written.
        return prefs.getStringSet(setName, new HashSet<>());
    }

    public void launchApp(String packageName) {
        Intent launchIntent =
                context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Packages without a launch intent are skipped silently. NEW_TASK lets a non-activity
        // context start the activity, and CLEAR_TOP closes any activities above an existing
        // instance of the target.
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(launchIntent);
        }
    }
}
