/*
 * Finds the app's launcher activity the way a launcher would, by querying MAIN/LAUNCHER for this
 * package. It builds that activity and returns the class of the activity it starts next. The test
 * calls this twice, before and after setting INTRO_PREFERENCE_KEY, to see the route switch from
 * the intro to the app list.
 */
package zenranor.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.lock.AppLockStore;

/**
 * Job 1: the manifest's launcher activity routes to the intro on first run, to the app list after.
 * Run alone, this starts the app: mvn test -Dtest=StartActivityTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private String launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(app.getPackageName()), 0).get(0);
        Class<? extends Activity> start =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start).setup().get();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunOpensTheIntroThenTheAppList() throws Exception {
        assertEquals(AppIntroActivity.class.getName(), launch());

        new AppLockStore(RuntimeEnvironment.getApplication()).setBool("INTRO_PREFERENCE_KEY", true);
        assertEquals(MainActivity.class.getName(), launch());
    }
}
