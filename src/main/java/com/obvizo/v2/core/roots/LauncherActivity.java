/*
 * The first screen: it puts the catalog grid of the settings' first section into its fragment
 * container.
 */
package com.obvizo.v2.core.roots;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obvizo.v2.commerce.core.catalog.list.fragments.CatalogListGridFragment;
import com.obvizo.v2.data.Settings;
import com.obvizo.vardhman.R;

/**
 * The app's start: shows the catalog grid of the first section of the settings.
 */
public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_activity);
        // After a recreation, such as a rotation, the fragment manager restores the fragment
        // already shown. Replacing it again would throw away its restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, CatalogListGridFragment.newInstance(Settings.getFirstSectionId()))
                    .commit();
        }
    }
}
