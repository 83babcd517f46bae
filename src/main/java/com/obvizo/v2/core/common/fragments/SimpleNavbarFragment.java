/*
 * Builds a section screen in code: onCreate reads the section id from the arguments, then
 * onCreateView stacks a full-size content frame and a GBNavbar pinned to the top of one
 * FrameLayout, so the bar lies over the content instead of pushing it down. Subclasses fill
 * getContentView() and, for a list, call attachNavbarToScroll; both need onCreateView to have run
 * first, because the frame and the bar are created there.
 */
package com.obvizo.v2.core.common.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.core.common.navbar.GBNavbar;

/**
 * A section screen: a navbar laid over a content frame that starts at the top. The section id comes
 * from the "sectionId" argument.
 */
public class SimpleNavbarFragment extends Fragment {

    public static final String ARG_SECTION_ID = "sectionId";

    protected GBNavbar mNavbar;
    protected String mSectionId;
    protected boolean mLocalCategoryEnabled;
    private FrameLayout mContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the section id stays null.
        if (getArguments() != null) {
            mSectionId = getArguments().getString(ARG_SECTION_ID);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        mContentView = new FrameLayout(inflater.getContext());
        root.addView(mContentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mNavbar = new GBNavbar(inflater.getContext());
        // Added after the content so it draws on top; the height comes from getNavBarHeight
        // because the bar has not been measured yet.
        root.addView(mNavbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mNavbar.getNavBarHeight(), Gravity.TOP));
        return root;
    }

    public ViewGroup getContentView() {
        return mContentView;
    }

    /**
     * The navbar slides up as the list scrolls down and comes back as it scrolls up.
     */
    protected void attachNavbarToScroll(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Moves the bar by the opposite of the scroll and clamps it between fully hidden
                // and fully shown: with a 147 px bar at 0, dy 50 gives -50, a further dy 200 gives
                // -147, and dy -30 then gives -117.
                float translation = mNavbar.getTranslationY() - dy;
                mNavbar.setTranslationY(Math.max(-mNavbar.getNavBarHeight(), Math.min(0, translation)));
            }
        });
    }
}
