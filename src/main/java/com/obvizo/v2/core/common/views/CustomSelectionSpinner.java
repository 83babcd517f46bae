/*
 * Wraps both setSelection overloads. Each one records whether the position is already selected,
 * delegates, and in that case calls the item-selected listener itself, because the base spinner
 * reports only changes.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that reports a selection also when the already selected item is picked again.
 */
public class CustomSelectionSpinner extends AppCompatSpinner {

    public CustomSelectionSpinner(Context context, int mode) {
        // With only this constructor the spinner is built in code; inflating it from XML would
        // need a constructor taking an AttributeSet.
        super(context, mode);
    }

    @Override
    public void setSelection(int position) {
        // Checked before the super call, because afterwards the position always matches.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected) {
            notifySameSelection(position);
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected) {
            notifySameSelection(position);
        }
    }

    private void notifySameSelection(int position) {
        if (getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
