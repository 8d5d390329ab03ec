package zenranor.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fsapps.fingerprint.applock.R;

import app.lock.AppLockStore;
import util.UiUtils;

/**
 * Entry screen that routes to the intro until its flag is set and to the app list afterwards.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            finish();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UiUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The intro is shown only until its flag has been set.
        Intent intent = (new AppLockStore(getApplicationContext())
                .isFlagSet("INTRO_PREFERENCE_KEY")) ? new Intent(
                StartActivity.this, MainActivity.class)
                :
                new Intent(StartActivity.this, AppIntroActivity.class);
        // This activity is finished here, so back from the screen it opens does not return to it.
        startActivity(intent);
        finish();
    }

}
