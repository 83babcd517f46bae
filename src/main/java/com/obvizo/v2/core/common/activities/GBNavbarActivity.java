package com.obvizo.v2.core.common.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity with the app bar on top; a subclass whose bar is collapsed hides it.
 */
public class GBNavbarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked after super.onCreate so the bar exists. getSupportActionBar() is null under a
        // theme without an action bar.
        if (isNavbarCollapsed() && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * Subclasses override this to return true; the default keeps the bar shown.
     */
    public boolean isNavbarCollapsed() {
        return false;
    }
}
