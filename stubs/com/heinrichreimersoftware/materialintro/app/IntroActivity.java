/*
 * Shows each slide by replacing the whole content view with its fragment, unlike the library,
 * which pages slides with swiping and navigation buttons; here only nextSlide and Back move.
 */
package com.heinrichreimersoftware.materialintro.app;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Small replacement for the intro library, which the registry does not serve: shows its slides
 * one at a time, in the order they were added. A slide is left forward only when its
 * canGoForward() allows it and backward only when its canGoBackward() does; going forward from
 * the last slide ends the intro.
 */
public class IntroActivity extends AppCompatActivity {

    private final List<SlideFragment> slides = new ArrayList<>();

    private int position;

    protected void addSlide(SlideFragment slide) {
        slides.add(slide);
        if (slides.size() == 1) {
            show(0);
        }
    }

    private void show(int index) {
        position = index;
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, slides.get(index)).commit();
    }

    public void nextSlide() {
        if (!slides.get(position).canGoForward()) {
            return;
        }
        if (position + 1 < slides.size()) {
            show(position + 1);
        } else {
            onIntroFinished();
        }
    }

    @Override
    public void onBackPressed() {
        if (!slides.get(position).canGoBackward()) {
            return;
        }
        if (position > 0) {
            show(position - 1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called once the user has gone forward from the last slide.
     */
    protected void onIntroFinished() {
        finish();
    }
}
