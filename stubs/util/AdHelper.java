package util;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ads. The banner container
 * stays empty and the interstitial does nothing, so the activities run as they do without ads.
 */
public class AdHelper {

    public static void init(Activity activity) {
    }

    public static void loadBanner(Activity activity, FrameLayout container) {
    }

    public static void showInterstitial(Activity activity) {
    }

    public static void pause() {
    }

    public static void resume() {
    }

    public static void destroy() {
    }
}
