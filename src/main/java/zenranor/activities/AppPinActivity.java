/*
 * Shows a PIN screen that works in one of three modes, chosen in onCreate: changing the PIN (type
 * extra 2), setting the first PIN while none is stored, or checking an entry against the stored
 * PIN. Outside change mode, a correct or newly saved PIN sets temp_unlock, launches the package
 * named by app_launch if there is one, and finishes. The button's click listener is the only path
 * into onPinEntered, and the fields set in onCreate decide which branch it takes.
 */
package zenranor.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fsapps.fingerprint.applock.R;

import app.lock.AppLockStore;
import util.UiUtils;

/**
 * Lock screen. Opened by AppsService over a locked app ("app_launch"), it lets that app through
 * once the stored PIN is entered. Opened with type 2 from settings, or while no PIN is stored, it
 * takes a new PIN instead.
 */
public class AppPinActivity extends AppCompatActivity {
    private AppLockStore appLockStore = null;
    private EditText pinView = null;
    private String lockedApp = null;
    /**
     * True only when opened with type 2; a save in this mode just finishes without unlocking
     * anything.
     */
    private boolean changePin = false;
    /**
     * Also true on the first lock, so that screen saves the typed PIN and then unlocks just as a
     * correct entry would.
     */
    private boolean settingPin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UiUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        appLockStore = new AppLockStore(getApplicationContext());
        changePin = getIntent().getIntExtra("type", 0) == 2;
        settingPin = changePin || appLockStore.getPin() == null;

        pinView = findViewById(R.id.pin);
        Button button = findViewById(R.id.pin_button);
        if (settingPin) {
            button.setText(R.string.save_pin);
        }
        // The logo is the one AppsService stored when it opened this screen.
        ((ImageView) findViewById(R.id.logo)).setImageResource(appLockStore.getLogoId());

        // Null when opened from settings; the app colours and the launch after unlocking apply
        // only when a package is named.
        lockedApp = getIntent().getStringExtra("app_launch");
        if (lockedApp != null && appLockStore.isFlagSet("color_key")) {
            applyAppColors(button);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinEntered(pinView.getText().toString());
            }
        });
    }

    /**
     * Paints the screen in the average colour of the locked app's icon, the button darker, and
     * the text in a colour that stays readable on it.
     */
    private void applyAppColors(Button button) {
        try {
            Drawable icon = getPackageManager().getApplicationIcon(lockedApp);
            // The background colour and the contrast text colour both come from the same icon, so
            // text and background stay paired.
            int color = AppLockStore.averageColor(AppLockStore.toBitmap(icon));
            int textColor = appLockStore.getContrastColor(icon);
            findViewById(R.id.pin_root).setBackgroundColor(color);
            button.setBackgroundColor(appLockStore.darken(color));
            button.setTextColor(textColor);
            pinView.setTextColor(textColor);
        } catch (PackageManager.NameNotFoundException ignored) {
            // An app that is gone leaves the screen in its own colours.
        }
    }

    private void onPinEntered(String pin) {
        // An empty entry neither saves nor counts as a wrong PIN, and the field keeps its text.
        if (pin.isEmpty()) {
            UiUtils.showMessage(this, getString(R.string.pin_empty));
            return;
        }
        if (settingPin) {
            appLockStore.setPin(pin);
            if (changePin) {
                finish();
                return;
            }
        } else if (!pin.equals(appLockStore.getPin())) {
            UiUtils.showMessage(this, getString(R.string.pin_wrong));
            // Clearing the field after a wrong PIN lets the user retype without deleting first.
            pinView.setText("");
            return;
        }
        // AppsService lets the app through until the user leaves it.
        appLockStore.setBool("temp_unlock", true);
        if (lockedApp != null) {
            appLockStore.launchApp(lockedApp);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if ("external_activity".equals(getIntent().getStringExtra("prev_activity"))) {
            // Backing out of a lock goes home, so the locked app stays locked behind it.
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
