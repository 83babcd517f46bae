/*
 * Shows one section's catalog as a list of product variants, fed by a CatalogViewModel that is
 * shared at activity level under the section id. onCreate registers LiveData observers and creates
 * the adapter that subclasses supply. onCreateView builds the layout once and wires swipe refresh
 * and load-more back to the view model. The observers then push base infos, variants, loading
 * state, filter changes and network state into the adapter and swipe layout. A tapped item opens
 * the product detail screen together with the adapter's current variants.
 */
package com.obvizo.v2.commerce.core.catalog.list.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogListBaseAdapter;
import com.obvizo.v2.commerce.core.catalog.list.filters.views.CatalogFilterFloatingButtonContainer;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogFilterCircleBandContainer;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceFilters;
import com.obvizo.v2.commerce.core.data.viewmodels.CatalogViewModel;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.roots.BrowsingUtils;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.vardhman.GBCommerceModule.R;

import java.util.List;

public abstract class CatalogBaseListFragment extends SimpleNavbarFragment implements GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener {

    protected GBRecyclerView mRecyclerView;
    protected CatalogListBaseAdapter mRecyclerAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    protected CatalogViewModel mViewModel;
    private CatalogFilterFloatingButtonContainer mFilterButton;
    private CatalogFilterCircleBandContainer mFilterCircleBandContainer;
    private BannerMessageView mBannerMessageView;
    private ViewGroup viewMainContainer;
    private ViewGroup viewParentView;

    protected abstract CatalogListBaseAdapter generateAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observers registered here use views that are only assigned in onCreateView. They are
        // bound to this fragment's lifecycle, so LiveData calls them only once it is started,
        // which is after the view exists.
        initializeData();
        mRecyclerAdapter = generateAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is built only the first time; later calls reuse the same views and return the
        // same parent view, while the stats call below still runs on every call.
        if (viewMainContainer == null) {
            mLocalCategoryEnabled = false;
            viewParentView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
            // Because attachToRoot is true, inflate returns the root (the content view), not the
            // inflated layout, so the lookups below search the whole content view.
            viewMainContainer = (ViewGroup) inflater.inflate(R.layout.catalog_list_products, getContentView(), true);
            mSwipeRefreshLayout = viewMainContainer.findViewById(R.id.swipe_layout);
            mRecyclerView = viewMainContainer.findViewById(R.id.list);
            mFilterButton = viewMainContainer.findViewById(R.id.filter_button_container);
            mFilterCircleBandContainer = viewMainContainer.findViewById(R.id.filter_circle_band_container);
            mBannerMessageView = viewMainContainer.findViewById(R.id.view_top_banner);
            mBannerMessageView.attachNavbar(mNavbar);

            initFilterLayout();

            // The adapter is normally created in onCreate already; it is only built here if it is
            // still missing.
            if (mRecyclerAdapter == null) {
                mRecyclerAdapter = generateAdapter();
            }
            mRecyclerAdapter.setOnClickRecyclerAdapterViewListener(this);
            mRecyclerView.setGBAdapter(mRecyclerAdapter);
            attachNavbarToScroll(mRecyclerView);
            mSwipeRefreshLayout.setCallbacks(new SwipeRefreshLayout.Callbacks() {
                @Override
                public void onRefresh() {
                    mViewModel.reloadList(false);
                }

                @Override
                public void onLoadMore() {
                    mViewModel.loadMore();
                }
            });

            // The section title is shown in the navbar only when the section is not among the
            // navigation elements, and it is centered only if the section's navbar alignment is
            // CENTER.
            if (!BrowsingUtils.hasSectionOnNavigationElements(mSectionId)) {
                boolean isCenteredTitle = NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(mSectionId) == SettingsConstants.HorizontalAlign.CENTER;
                mNavbar.setTitle(Settings.getGbsettingsSectionsTitle(mSectionId), isCenteredTitle);
            }
        }
        StatsManager.getInstance().trackViewItemList(Settings.getGbsettingsSectionsTitle(mSectionId));
        return viewParentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches this view's banner LiveData each time the fragment resumes.
        BannerMessageManager.getInstance().attachBannerView("", mBannerMessageView.getBannerLiveData());
    }

    @Override
    public void onItemClick(View v, GBRecyclerViewIndicator item, int position) {
        // Every list item is expected to carry a GBVariant; any other data type throws a
        // ClassCastException.
        GBVariant variant = (GBVariant) item.getObjectData();
        // Only the variant and product ids are passed on; the detail screen also receives the
        // adapter's full variant list.
        displayProductDetailsScreen(variant.id, variant.product.id);
    }

    /**
     * This method initialize the data
     */
    private void initializeData() {
        // Scoping to the activity and keying by section id means every fragment for the same
        // section in that activity gets the same view model, with its loaded list and filters.
        mViewModel = ViewModelProviders.of(getActivity()).get(mSectionId, CatalogViewModel.class);
        mViewModel.initialize(mSectionId);

        mViewModel.getCommerceBaseInfos().observe(this, new Observer<GBCommerceBaseInfos>() {
            @Override
            public void onChanged(GBCommerceBaseInfos commerceBaseInfos) {
                mRecyclerAdapter.setCommerceBaseInfos(commerceBaseInfos);
            }
        });

        mViewModel.getVariantsList().observe(this, new Observer<List<GBVariant>>() {
            @Override
            public void onChanged(List<GBVariant> variantList) {
                onVariantsLoaded(variantList);
                // Load-more stays enabled only while the view model reports further pages, so
                // scrolling to the end stops asking for data after the last page.
                mSwipeRefreshLayout.setLoadMoreEnabled(mViewModel.hasMorePages());
            }
        });

        mViewModel.getCatalogListRepository().getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // When loading ends both indicators are cleared. When loading starts, the full
                // refresh spinner is shown only for an empty list, so loading more pages onto
                // items already shown does not trigger it.
                if (!isLoading) {
                    mSwipeRefreshLayout.setLoadingMore(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    if (mRecyclerAdapter.getGBItemsCount() == 0)
                        mSwipeRefreshLayout.setRefreshing(true);
                }
            }
        });

        mViewModel.getCatalogFilters().observe(this, new Observer<CommerceFilters>() {
            @Override
            public void onChanged(CommerceFilters commerceFilters) {
                // A filter change is ignored while filters are disabled. Otherwise the counter is
                // updated, the list jumps to the top and reloads from the start.
                if (!mViewModel.getIsFiltersDisabled().getValue()) {
                    setFiltersCounter(commerceFilters.getFiltersCount());
                    mRecyclerView.scrollToPosition(0);
                    // re-init products
                    mViewModel.reloadList(true);
                }
            }
        });

        GBNetworkManager.instance().mHasNetworkConnectionLiveData.observe(
                this,
                new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean isOnline) {
                        // When the network comes back, every bound row is redrawn; going offline
                        // does nothing.
                        if (isOnline && mRecyclerAdapter != null) {
                            mRecyclerAdapter.notifyDataSetChanged();
                        }
                    }
                });

        // Clears any filters held in the shared view model; this runs on each onCreate, after the
        // observers are in place.
        mViewModel.cleanFilters();
    }

    /**
     * Does nothing unless filters are enabled for the section; the count goes only to the view
     * that matches the section's filter template, and any other template is ignored.
     */
    private void setFiltersCounter(int count) {
        if (Settings.getGbsettingsSectionsFiltersEnabled(mSectionId)) {
            switch (Settings.getGbsettingsSectionsFiltersTemplate(mSectionId)) {

                case CIRCLEBAND:
                    mFilterCircleBandContainer.setFilterCounter(count);
                    break;

                case FLOATING:
                    mFilterButton.setFiltersCounter(count);
                    break;

                default:
                    break;
            }
        }
    }

    private void initFilterLayout() {
        // Filter views are always hidden, whatever the section settings
        mFilterCircleBandContainer.setVisibility(View.GONE);
        mFilterButton.setVisibility(View.GONE);
    }

    /**
     * Subclasses may override this; the base version hands the variants to the adapter if one
     * exists.
     */
    protected void onVariantsLoaded(List<GBVariant> variantList) {
        if (mRecyclerAdapter != null)
            mRecyclerAdapter.addListData(variantList, true);
    }

    protected void displayProductDetailsScreen(String variantId, String productId) {
        CatalogProductDetailActivity.ProductDetailsDataExtra data = new CatalogProductDetailActivity.ProductDetailsDataExtra(variantId, productId, mSectionId).setVariants(mRecyclerAdapter.getListVariants());
        CatalogProductDetailActivity.startActivity(getContext(), data);
    }
}
