/*
 * Grid form of the catalog list: it builds a grid adapter and pads the recycler view. The factory
 * records a select-content stat for the section's collection and stores the section id in the
 * arguments under "sectionId".
 */
package com.obvizo.v2.commerce.core.catalog.list.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogListGridAdapter;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.vardhman.GBCommerceModule.R;

public class CatalogListGridFragment extends CatalogBaseListFragment{

    public static CatalogBaseListFragment newInstance(String sectionId) {
        // The stat is recorded when the fragment is created, not when it is shown.
        StatsManager.getInstance().trackSelectContent(StatsManager.ContentType.COLLECTION.name(), Settings.getGbsettingsSectionsCommercesource(sectionId).getCollectionId());
        CatalogBaseListFragment fragment = new CatalogListGridFragment();
        Bundle args = new Bundle();
        args.putString("sectionId", sectionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The navbar height is added to the top padding so the first row starts below the navbar;
        // for example, a padding of 16 px and a navbar of 56 px give 72 px at the top and 16 px on
        // the other sides.
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.commerce_list_padding) + mNavbar.getNavBarHeight();
        int paddingBottom = getResources().getDimensionPixelSize(R.dimen.commerce_list_padding);
        int paddingRight = getResources().getDimensionPixelSize(R.dimen.commerce_list_padding);
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.commerce_list_padding);
        mRecyclerView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        return view;
    }

    @Override
    protected CatalogListGridAdapter generateAdapter() {
        // Called from the base onCreate, and from onCreateView if no adapter exists yet.
        return new CatalogListGridAdapter(getContext(), mSectionId);
    }
}
