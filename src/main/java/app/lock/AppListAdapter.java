/*
 * Adapter that lists installed apps as ApplicationInfo rows, each showing a label, an icon and a
 * checkbox ticked when the package is in the stored "locked_apps" set. The full list is kept in
 * allApps. Rows come from visibleApps, which is set only when AppFilter publishes a result, so the
 * adapter reports no items until a filter has run. Filtering keeps apps whose label contains the
 * query, ignoring case.
 */
package app.lock;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fsapps.fingerprint.applock.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AppListAdapter extends ArrayAdapter {

    /**
     * The unfiltered list, also handed to the superclass. AppFilter searches it and returns it
     * unchanged for an empty query.
     */
    private final List allApps;

    private final PackageManager packageManager;

    private final LayoutInflater inflater;

    /**
     * Reloaded in every getView call, so checkboxes reflect lock changes made elsewhere without
     * rebuilding the adapter.
     */
    private Set lockedPackages;

    /**
     * Stays null until the first filter result is published; until then getCount reports 0 and
     * getItem returns null.
     */
    private ArrayList visibleApps;
    private AppFilter filter = null;

    private final AppLockStore lockStore;


    private class AppFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Case-insensitive substring match on the app label: "cam" matches "Camera". A null or
            // empty query yields the full list.
            if (constraint != null && constraint.length() > 0) {
                ArrayList matches = new ArrayList();

                // Labels are loaded through the PackageManager on every filter run.
                for (ApplicationInfo app : (List<ApplicationInfo>) allApps) {
                    String name = app.loadLabel(packageManager).toString().toLowerCase();

                    if (name.contains(constraint.toString().toLowerCase()))
                        matches.add(app);
                }

                results.count = matches.size();
                results.values = matches;
            } else {
                results.count = allApps.size();
                results.values = allApps;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replacing the list and then notifying the adapter makes the view redraw its rows
            // from the new result.
            visibleApps = (ArrayList) results.values;
            notifyDataSetChanged();
        }
    }

    public AppListAdapter(Context context, int resource,
                          List apps) {
        super(context, resource, apps);

        allApps = apps;
        packageManager = context.getPackageManager();
        lockStore = new AppLockStore(context);

        lockedPackages = lockStore.getStringSet("locked_apps");

        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ApplicationInfo getItem(int position) {

        return visibleApps != null ? (ApplicationInfo) visibleApps.get(position) : null;
    }

    @Override
    public int getCount() {
        return visibleApps != null ? visibleApps.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so all filter calls go through one instance.
        if (filter == null)
            filter = new AppFilter();

        return filter;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current filtered list, so it changes whenever the filter
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        lockedPackages = lockStore.getStringSet("locked_apps");

        // Reuses a recycled row when one is given, so every field below must be set again for the
        // new app.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.snippet_list_row, parent, false);
        }

        ApplicationInfo data = (ApplicationInfo) visibleApps.get(position);

        if (data != null) {
            TextView appName = convertView
                    .findViewById(R.id.app_name);
            ImageView iconView = convertView
                    .findViewById(R.id.app_icon);
            CheckBox cb = convertView.findViewById(R.id.cb);

            // Checked when the package name is in the freshly loaded locked_apps set.
            cb.setChecked(lockedPackages.contains(data.packageName));

            CharSequence name = data.loadLabel(packageManager);

            appName.setText(name);
            iconView.setImageDrawable(data.loadIcon(packageManager));
        }

        return convertView;
    }
}
