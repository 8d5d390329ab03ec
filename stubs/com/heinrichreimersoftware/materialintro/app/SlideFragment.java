package com.heinrichreimersoftware.materialintro.app;

import androidx.fragment.app.Fragment;

/**
 * Small replacement for the intro library, which the registry does not serve: one slide of an
 * IntroActivity. A slide may hold the user on it by refusing to go forward or back.
 */
public class SlideFragment extends Fragment {

    public boolean canGoForward() {
        return true;
    }

    public boolean canGoBackward() {
        return true;
    }

    public void nextSlide() {
        if (getActivity() instanceof IntroActivity) {
            ((IntroActivity) getActivity()).nextSlide();
        }
    }
}
