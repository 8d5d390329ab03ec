/*
 * On each broadcast it receives with a non-null context, asks the system to start AppsService, and
 * drops any failure to start.
 */
package zenranor.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null)
            return;
        try {
            context.startService(new Intent(context, AppsService.class));
        } catch (Exception ignored) {

        }
    }

}
