/*
 * Runs the first-run intro with a single slide from AccessibilityFragment. When the intro
 * finishes, it stores the INTRO_PREFERENCE_KEY flag, starts MainActivity and then lets the base
 * class close the intro.
 */
package zenranor.activities;

import android.content.Intent;
import android.os.Bundle;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;

import app.lock.AccessibilityFragment;
import app.lock.AppLockStore;
import util.UiUtils;

/**
 * First-run intro: its slide holds the user until the lock service is on. Once it ends, the
 * intro is marked as seen and the app list opens.
 */
public class AppIntroActivity extends IntroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UiUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        addSlide(AccessibilityFragment.newInstance());
    }

    @Override
    protected void onIntroFinished() {
        // Setting this flag is what sends later launches to the app list instead of the intro.
        new AppLockStore(getApplicationContext()).setBool("INTRO_PREFERENCE_KEY", true);
        startActivity(new Intent(this, MainActivity.class));
        super.onIntroFinished();
    }
}
