/*
 * Lists the installed apps that have a launch intent, sorted by display name, and lets the user
 * tap a row to add that package to, or remove it from, the "locked_apps" set kept in AppLockStore.
 * onCreate starts loadApps, which builds the list on a background thread and sets the adapter on
 * the main thread. The search view's queries and the item clicks both go through appAdapter, which
 * exists only once that load has run. The activity's lifecycle callbacks forward to AdHelper for
 * the banner and interstitial ads.
 */
package zenranor.activities;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.fsapps.fingerprint.applock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.lock.AppListAdapter;
import app.lock.AppLockStore;
import util.AdHelper;
import util.UiUtils;

public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private ListView listView = null;
    private PackageManager packageManager = null;
    /**
     * Raw list of ApplicationInfo, written on the executor thread and then handed to the adapter,
     * which the main thread reads after the post.
     */
    private List appInfos = null;
    private AppListAdapter appAdapter = null;
    private AppLockStore appLockStore = null;
    /**
     * Shown when loadApps starts and dismissed both when loading finishes and in onDestroy.
     */
    private ProgressDialog progressDialog = null;

    private void loadApps() {
        // Each call creates its own single-thread executor; it runs one task and is shut down from
        // the main-thread post once that task is done.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        progressDialog = ProgressDialog.show(this, null, "Loading application info...");

        // The app list is built off the main thread; the adapter is attached on the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // All installed applications are narrowed to launchable ones and sorted before the
                // adapter is built from them.
                appInfos = filterLaunchableApps(packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
                appAdapter = new AppListAdapter(MainActivity.this, R.layout.snippet_list_row, appInfos);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(appAdapter);
                        // The adapter shows no rows until a filter pass publishes; this first
                        // pass, with no query, shows them all.
                        appAdapter.getFilter().filter(null);
                        progressDialog.dismiss();
                        executor.shutdown();
                    }
                });
            }
        });
    }

    /**
     * Keeps each package for which the package manager returns a launch intent; a package with no
     * launcher activity gets null and is dropped. An exception on one package is printed and only
     * that package is skipped. The result is sorted by the labels that DisplayNameComparator loads
     * through packageManager, and empty input gives an empty list.
     */
    private List filterLaunchableApps(List apps) {
        List launchableApps = new ArrayList();
        for (ApplicationInfo app : (List<ApplicationInfo>) apps) {
            try {
                Intent intent = packageManager.getLaunchIntentForPackage(app.packageName);
                if (intent != null) {
                    launchableApps.add(app);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Collections.sort(launchableApps, new ApplicationInfo.DisplayNameComparator(packageManager));
        return launchableApps;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke refilters the adapter; returning false leaves the event to the search
        // view's default handling.
        appAdapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit adds nothing of its own, since filtering already ran on each change.
        return false;
    }

    @Override
    public void onBackPressed() {
        // The interstitial is requested before the activity is popped.
        AdHelper.showInterstitial(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UiUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdHelper.init(this);
        AdHelper.loadBanner(this, findViewById(R.id.main_adView));
        // Must be set before loadApps, whose background task and filterLaunchableApps both use it.
        packageManager = getPackageManager();
        listView = findViewById(R.id.list);
        loadApps();
        // Created before any row can be clicked, since the click listener writes through it.
        appLockStore = new AppLockStore(getApplicationContext());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView av, View view, int index,
                                    long id) {
                // The clicked position is looked up in the adapter, whose rows are the filtered
                // list.
                final ApplicationInfo app = appAdapter.getItem(index);
                try {
                    Intent intent = packageManager.getLaunchIntentForPackage(app.packageName);
                    CheckBox cb = view.findViewById(R.id.cb);
                    // The row's checkbox is flipped first and its new state picks the action:
                    // unchecked becomes checked, so the package is added to "locked_apps"; checked
                    // becomes unchecked, so it is removed.
                    cb.setChecked(!cb.isChecked());
                    if (cb.isChecked()) {
                        appLockStore.addToSet(app.packageName, "locked_apps");
                    } else {
                        appLockStore.removeFromSet(app.packageName, "locked_apps");
                    }

                    if (null != intent) {
                        Log.i("", "");
                    }
                } catch (Exception e) {
                    // Any exception while toggling is shown to the user as its message.
                    UiUtils.showMessage(MainActivity.this, e.getMessage());
                }
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        SearchManager search = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        // Searchable info is set only when the search service is available; the query listener is
        // attached either way.
        if (null != search) {
            searchView.setSearchableInfo(search.getSearchableInfo(getComponentName()));
        }
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public void onDestroy() {
        // A list still loading must not leave its dialog attached to the destroyed window.
        progressDialog.dismiss();
        AdHelper.destroy();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
            // With CLEAR_TOP, an existing settings activity in the task is brought forward and the
            // activities above it are closed.
            settingsIntent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(settingsIntent);
        }
        // Falls through to super even after starting settings, so this handler never reports the
        // item as consumed itself.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Ads are paused before super.onPause and resumed after super.onResume.
        AdHelper.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdHelper.resume();
    }
}
