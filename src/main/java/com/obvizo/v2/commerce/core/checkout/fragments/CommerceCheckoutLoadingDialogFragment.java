/*
 * A dialog fragment whose view is built in code: a centred indeterminate spinner above a text,
 * both read back from the arguments set by newInstance. The caller's loading LiveData is held in a
 * plain field, not in the arguments, so a fragment recreated by the system has none and resets
 * nothing on dismiss.
 */
package com.obvizo.v2.commerce.core.checkout.fragments;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;

/**
 * A blocking dialog with a spinner and a text, shown while a payment is processed. Not cancelable;
 * it sets the caller's loading flag back to false when dismissed.
 */
public class CommerceCheckoutLoadingDialogFragment extends DialogFragment {

    private static final String ARG_TEXT = "text";
    private static final String ARG_PROGRESS_COLOR = "progressColor";

    /**
     * The caller's flag, owned by the caller and written only in onDismiss.
     */
    private MutableLiveData<Boolean> mIsLoadingLiveData;

    /**
     * @param progressColor colour of the spinner, -1 for the theme's
     */
    public static CommerceCheckoutLoadingDialogFragment newInstance(String sectionId, String text, int progressColor, MutableLiveData<Boolean> isLoadingLiveData) {
        final CommerceCheckoutLoadingDialogFragment fragment = new CommerceCheckoutLoadingDialogFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        args.putInt(ARG_PROGRESS_COLOR, progressColor);
        fragment.setArguments(args);
        // Set on the fragment rather than on the dialog, so back presses and outside taps do not
        // close it.
        fragment.setCancelable(false);
        // Not put in the Bundle, since LiveData cannot be stored there.
        fragment.mIsLoadingLiveData = isLoadingLiveData;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 24 dp in pixels, truncated: 72 px at density 3.
        final int padding = (int) (24 * getResources().getDisplayMetrics().density);
        final LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);

        final ProgressBar progressBar = new ProgressBar(requireContext());
        progressBar.setIndeterminate(true);
        // -1 is both the default and the "theme colour" marker. Opaque white is also -1 as an int,
        // so it too keeps the theme colour.
        final int progressColor = getArguments().getInt(ARG_PROGRESS_COLOR, -1);
        if (progressColor != -1) {
            // SRC_IN paints the spinner's shape in the given colour.
            progressBar.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
        }
        layout.addView(progressBar);

        final TextView textView = new TextView(requireContext());
        textView.setText(getArguments().getString(ARG_TEXT));
        textView.setGravity(Gravity.CENTER);
        // Half the padding above the text, 36 px at density 3.
        textView.setPadding(0, padding / 2, 0, 0);
        layout.addView(textView);
        return layout;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs however the dialog is closed, as this fragment cannot be cancelled by the user.
        super.onDismiss(dialog);
        if (mIsLoadingLiveData != null) {
            // setValue works because onDismiss is called on the main thread, so observers see
            // false at once.
            mIsLoadingLiveData.setValue(false);
        }
    }
}
