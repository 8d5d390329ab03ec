/*
 * Static helpers the activities call directly: one sets the app theme on an activity, the other
 * shows a short toast with the given text.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.fsapps.fingerprint.applock.R;

/**
 * Screen helpers shared by the activities.
 */
public class UiUtils {

    /**
     * Must run before super.onCreate, so that the views inflated afterwards pick the theme up.
     */
    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
