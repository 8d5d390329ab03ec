/*
 * Tests the app list. Before each test, it installs two launchable apps and one without a
 * launcher, marks mail as locked, starts MainActivity and waits for three rows. The list loads off
 * the main thread, so every check after a data change polls through waitForRows. Rows are built
 * fresh from the adapter to read their labels and checkbox states.
 */
package zenranor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.fsapps.fingerprint.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.lock.AppLockStore;
import zenranor.TestApps;

/**
 * Jobs 3 and 4: choosing the apps to lock, and searching the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppLockStore store = new AppLockStore(app);
    private MainActivity activity;
    private ListView list;

    @Before
    public void startWithInstalledApps() throws InterruptedException {
        TestApps.install("com.example.mail", "Mail", true);
        TestApps.install("com.example.camera", "Camera", true);
        TestApps.install("com.example.hidden", "Hidden", false);
        store.addToSet("com.example.mail", "locked_apps");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
        // There are three rows because the hidden app has no launcher entry, while this app itself
        // is launchable.
        waitForRows(3);
    }

    /** The list loads and filters on worker threads, then publishes on the main looper. */
    private void waitForRows(int count) throws InterruptedException {
        // Polls up to 500 times, sleeping 10 ms and idling the main looper each round. It gives up
        // after about five seconds, and the assertion then reports the last count.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getCount() != count); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, list.getCount());
    }

    private View row(int position) {
        // Passing null builds a new row view on every call, so a row must be kept from before a
        // tap to see that tap change its checkbox.
        return list.getAdapter().getView(position, null, list);
    }

    private String label(int position) {
        return ((TextView) row(position).findViewById(R.id.app_name)).getText().toString();
    }

    @Test
    public void listsLaunchableAppsAndATapFlipsTheLock() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            labels.add(label(i));
        // This app itself is launchable too.
        assertEquals(Arrays.asList("App Lock", "Camera", "Mail"), labels);
        assertTrue(((CheckBox) row(2).findViewById(R.id.cb)).isChecked());
        assertFalse(((CheckBox) row(1).findViewById(R.id.cb)).isChecked());

        View camera = row(1);
        // A tap on an unlocked row checks its box and adds the package to locked_apps; a tap on a
        // locked row does the reverse.
        list.performItemClick(camera, 1, 1);
        assertTrue(((CheckBox) camera.findViewById(R.id.cb)).isChecked());
        assertTrue(store.getStringSet("locked_apps").contains("com.example.camera"));

        View mail = row(2);
        list.performItemClick(mail, 2, 2);
        assertFalse(((CheckBox) mail.findViewById(R.id.cb)).isChecked());
        assertFalse(store.getStringSet("locked_apps").contains("com.example.mail"));
    }

    @Test
    public void destroyingWhileLoadingDismissesTheDialog() {
        // Only create is run, so the loading dialog is still showing when the activity is
        // destroyed.
        ActivityController<MainActivity> loading = Robolectric.buildActivity(MainActivity.class).create();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        loading.destroy();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void searchNarrowsTheRowsAndATapLocksTheFilteredApp() throws InterruptedException {
        // Idling first lets pending main-thread work, such as menu setup, run before the search
        // item is looked up.
        ShadowLooper.idleMainLooper();
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        SearchView search = (SearchView) bar.getMenu().findItem(R.id.search).getActionView();
        // The query is in upper case while the label is Camera, so the filter must ignore case.
        search.setQuery("CAM", false);
        waitForRows(1);
        assertEquals("Camera", label(0));

        list.performItemClick(row(0), 0, 0);
        // Locking from the filtered row adds camera next to mail, which setup had already locked.
        assertEquals(new HashSet<>(Arrays.asList("com.example.mail", "com.example.camera")),
                store.getStringSet("locked_apps"));
    }
}
