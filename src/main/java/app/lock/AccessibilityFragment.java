/*
 * Onboarding slide that asks the user to turn on the app's accessibility service and blocks
 * forward navigation until the system reports it enabled. Tapping the button shows a disclosure
 * dialog whose Accept button stays disabled until the agreement checkbox is ticked. Accepting
 * clears the "startX" flag in FlagStore and opens the system accessibility settings; declining
 * ends the app. Once the flag is cleared, later taps open settings directly. When the user comes
 * back, onResume re-reads the state through AppLockStore, marks the button done and moves to the
 * next slide.
 */
package app.lock;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.prefs.FlagStore;

import com.fsapps.fingerprint.applock.R;
import com.heinrichreimersoftware.materialintro.app.SlideFragment;

public class AccessibilityFragment extends SlideFragment {

    /**
     * Looked up in onCreateView; onResume and openAccessibilitySettings change its text and
     * enabled state, so both assume the view was created while an activity was attached.
     */
    private Button enableButton;

    /**
     * Rebuilt from the current activity in onCreateView, onResume and canGoForward, so each check
     * reads through a fresh store.
     */
    private AppLockStore lockPrefs;

    /**
     * Opens the system accessibility settings screen. The check below runs right after the launch,
     * so it only sees a state already in effect; a change made in settings is picked up by
     * onResume on return.
     */
    private void openAccessibilitySettings() {
        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));

        if (lockPrefs.isAccessibilityEnabled()) {
            enableButton.setEnabled(false);
            enableButton.setText(getResources().getString(R.string.app_enabled));
        }
    }

    /**
     * Widens the dialog to 95% of the screen width (1080 px gives 1026 after the int cast
     * truncates) and makes links in the message open on tap. It is called after show(), when the
     * message view can be found.
     */
    private void styleDialog(AlertDialog alertDialog) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = alertDialog.getWindow();

        if (window != null) {
            // Copying the current attributes first leaves everything but the width unchanged.
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
            window.setAttributes(layoutParams);
        }

        final TextView body = alertDialog.findViewById(android.R.id.message);

        if (body != null) {
            body.setLinksClickable(true);
            body.setClickable(true);
            // Without a LinkMovementMethod, the anchors produced by Html.fromHtml look like links
            // but do not respond to taps.
            body.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Closes this activity and those below it in the task that share its affinity, then ends the
     * process. Does nothing when the fragment is detached.
     */
    private void exitApp() {
        if (getActivity() == null) {
            return;
        }

        getActivity().finishAffinity();

        System.exit(0);
    }

    public static AccessibilityFragment newInstance() {
        return new AccessibilityFragment();
    }

    private void showDisclosureDialog() {
        if (getActivity() == null)
            return;

        final FlagStore flagStore = new FlagStore(getActivity());

        // The flag defaults to true, so a first-time user must go through the dialog before
        // settings open.
        if (flagStore.getFlag("startX", true)) {
            try {
                // HTML text: the greeting string sits between the fixed sentences, and the <br/>
                // tags give the line breaks that Html.fromHtml keeps.
                String headerMessage = "Please review the accessibility service disclosure. " +
                        getResources().getString(R.string.app_hello) +
                        "<br/><br/>" +
                        "By using this application, you accept to our <a href='https://apps.example/privacy.php'>Privacy Policy</a>, <a href='https://support.google.com/admob/answer/6128543'>AdMob</a> and above ads of this application." +
                        "<br/>";

                LinearLayout container = new LinearLayout(getActivity());
                container.setOrientation(LinearLayout.VERTICAL);
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // The same size is used for the checkbox's left and right margins; top and bottom
                // stay zero.
                int horPadding = getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._11sdp);
                params.setMargins(horPadding, 0, horPadding, 0); // left, top, right, bottom
                final CheckBox agreeCheckBox = new CheckBox(getActivity());

                agreeCheckBox.setText("I agree to the terms and conditions");

                container.addView(agreeCheckBox, params);

                // Not cancelable, so back presses and outside taps cannot dismiss it; the user
                // must pick Accept or Decline.
                final AlertDialog alertDialog = new AlertDialog
                        .Builder(getActivity())
                        .setCancelable(false)
                        .setView(container)
                        .setTitle("Accessibility Service Disclosure")
                        .setMessage(Html.fromHtml(headerMessage))
                        .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the flag before opening settings makes later button
                                // taps skip the dialog; Decline leaves the flag set.
                                flagStore.setFlag("startX", false);
                                dialog.dismiss();
                                openAccessibilitySettings();
                            }
                        })
                        .setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                exitApp();
                            }
                        })
                        .show();

                // Dialog buttons exist only after show(), so Accept is disabled here; the checkbox
                // listener below then keeps it enabled exactly while the box is checked.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                styleDialog(alertDialog);

                agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isChecked);
                    }
                });

            } catch (Exception ignored) {
            }
        } else {
            // The disclosure was accepted on an earlier tap.
            openAccessibilitySettings();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.access_fragment, container, false);

        if (getActivity() == null)
            return view;

        lockPrefs = new AppLockStore(getActivity());
        enableButton = view.findViewById(R.id.accButton);
        // Disabled when the service is already on, since there is nothing left to enable.
        enableButton.setEnabled(!lockPrefs.isAccessibilityEnabled());

        ImageView imageView = view.findViewById(R.id.imView);
        imageView.setImageDrawable(getIconDrawable(getActivity(), R.mipmap.ic_launcher));

        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisclosureDialog();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            lockPrefs = new AppLockStore(getActivity());

            // Returning from the settings screen resumes this fragment, so this is where an enable
            // made there is noticed: the button is marked done and the intro advances without a
            // tap.
            if (lockPrefs.isAccessibilityEnabled()) {
                enableButton.setEnabled(false);
                enableButton.setText(getResources().getString(R.string.app_enabled));
                nextSlide();  // Automatically go into next slide.
            }
        }
    }

    public Drawable getIconDrawable(FragmentActivity activity, int drawableResId) {
        return ContextCompat.getDrawable(activity, drawableResId);
    }

    /**
     * Forward is allowed only once the service is enabled; when detached, it returns true rather
     * than block.
     */
    @Override
    public boolean canGoForward() {
        if (getActivity() != null) {
            lockPrefs = new AppLockStore(getActivity());
            return lockPrefs.isAccessibilityEnabled();
        }

        return true;
    }

    @Override
    public boolean canGoBackward() {
        // Backward navigation from this slide is always refused.
        return false;
    }
}
