package com.obvizo.v2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/** Reads what a screen shows, for the tests that check its texts. */
public final class TestScreens {

    /** Adds the non-empty texts of the visible text views under view, in drawing order. */
    public static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so its descendants' texts are skipped
        // too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are visited in index order, which gives the list order the tests compare
        // against.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private TestScreens() {
    }
}
