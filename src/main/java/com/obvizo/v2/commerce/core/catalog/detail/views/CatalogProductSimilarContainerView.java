/*
 * Shows a horizontal list of similar products under a localized title, or hides itself. initUI
 * reads the design settings once and, when the section is enabled, creates the adapter.
 * refreshContent then feeds each product's similar list to it. The view is hidden when the section
 * is off, the product disables similar products, or the list is null or empty. initUI must come
 * before refreshContent, since refreshContent hides the view while uiParams is null.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.catalog.detail.indicators.CatalogProductSimilarItemIndicator;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBVariantSimilar;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.vardhman.GBCommerceModule.R;

import java.util.ArrayList;
import java.util.List;

public class CatalogProductSimilarContainerView extends RelativeLayout
{
	public GBRecyclerView mList;
	public GBTextView mTVTitle;
	public UIParams uiParams;
	public CatalogProductSimilarAdapter mAdapter;

	public CatalogProductSimilarContainerView(Context context)
	{
		super(context);
		initializeLayout();
	}

	public CatalogProductSimilarContainerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeLayout();
	}

	public CatalogProductSimilarContainerView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initializeLayout();
	}

	private void initializeLayout()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.catalog_details_similar_container, this, true);

		mList = findViewById(R.id.list);
		mTVTitle = findViewById(R.id.tv_title);
	}

	/**
	 * Visibility is set from the display flag first. The adapter, swipe effect and title are set
	 * up only when displaying, so mAdapter stays null for a disabled section.
	 */
	public void initUI(String settings)
	{
		UIParams params = new UIParams();
		params.generateSimilarParameters(settings);
		uiParams = params;

		setVisibility(uiParams.display ? View.VISIBLE : View.GONE);

		if (uiParams.display)
		{
			mList.setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect.NONE);
			mAdapter = new CatalogProductSimilarAdapter(getContext(), uiParams.mSectionId);
			mList.setAdapter(mAdapter);

			mTVTitle.setGBSettingsFont(uiParams.titleFont);
			mTVTitle.setText(Languages.getCommerceSimilarProducts());
		}
	}

	public void refreshContent(GBProduct product)
	{
		// Checking the display flag here also keeps mAdapter from being used when initUI skipped
		// creating it.
		if (uiParams == null || !uiParams.display || !product.show_similar_products || product.similar_products == null || product.similar_products.size() <= 0)
		{
			setVisibility(GONE);
			return;
		}

		setVisibility(VISIBLE);
		// Each call passes the product's whole similar list with shouldAddAtTheStart set to true.
		// How rows already present are handled is left to the base adapter.
		mAdapter.addListData(product.similar_products, true);
	}

	public void setCommerceInfos(GBCommerceBaseInfos commerceBaseInfos)
	{
		// Guards against the adapter never having been created because the section is disabled.
		if (mAdapter != null)
			mAdapter.setCommerceBaseInfos(commerceBaseInfos);
	}

	public static class UIParams extends CommonListCellBaseUIParameters
	{
		public GBSettingsFont titleFont;
		public boolean display;

		@Override
		public CommonListCellBaseUIParameters generateParameters(String settings)
		{
			generateSimilarParameters(settings);
			return this;
		}

		/**
		 * Calls super.generateParameters so that the override above, which delegates here, is not
		 * entered again.
		 */
		public UIParams generateSimilarParameters(String settings)
		{
			super.generateParameters(settings);

			titleFont = DesignSettings.getGbsettingsSectionsDesignSimilarTitlefont(settings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
			display = DesignSettings.getGbsettingsSectionsDesignSimilarDisplay(settings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

			return this;
		}
	}

	/**
	 * Uses a single-column horizontal linear layout and wraps each similar variant in its own item
	 * indicator.
	 */
	public static class CatalogProductSimilarAdapter extends GBBaseRecyclerAdapter<GBVariantSimilar>
	{
		private List<GBVariantSimilar> listVariants;

		public CatalogProductSimilarAdapter(Context pContext, String idSection)
		{
			super(pContext, buildConfigs(), idSection);
		}

		private static GBBaseAdapterConfigs buildConfigs()
		{
			GBBaseAdapterConfigs.Builder builder = new GBBaseAdapterConfigs.Builder();
			builder.setLayoutManagerOrientation(LinearLayoutManager.HORIZONTAL);

			return builder.build();
		}

		@Override
		public GBRecyclerLayoutManagerType getLayoutManagerType()
		{
			return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
		}

		@Override
		public int getGBColumnsCount()
		{
			return 1;
		}

		@Override
		public void addListData(List<GBVariantSimilar> list, boolean shouldAddAtTheStart)
		{
			// Keeps the list reference it was given, which getListVariants returns.
			listVariants = list;

			List<GBRecyclerViewIndicator> listGBRecyclerViewIndicators = new ArrayList<>();
			for (GBVariantSimilar variant : list)
			{
				CatalogProductSimilarItemIndicator indicator = new CatalogProductSimilarItemIndicator(variant);
				listGBRecyclerViewIndicators.add(indicator);
			}

			addGBListIndicators(listGBRecyclerViewIndicators, shouldAddAtTheStart);
		}

		public List<GBVariantSimilar> getListVariants()
		{
			return listVariants;
		}

		public void setCommerceBaseInfos(GBCommerceBaseInfos commerceBaseInfos)
		{
		}
	}
}
