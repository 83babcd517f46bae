/*
 * Shows one product option as a spinner. The collapsed row shows the option title and the current
 * value, and the open list dims values that are not available. The host calls initUI once with
 * colours built by CatalogOptionsUIParams, which creates SpinnerArrayAdapter. It then calls
 * refreshAdapter with each new DropdownOptionDisplay. The adapter copies that display's selected
 * value, full value list and available list, and the view then moves the spinner to the display's
 * selected index. initUI must run before refreshAdapter, since the adapter only exists after it.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.vardhman.GBCommerceModule.R;

import java.util.ArrayList;
import java.util.List;

public class CatalogProductOptionsSelectorView extends RelativeLayout
{
	private SpinnerArrayAdapter mSpinnerAdapter;
	@Nullable private AppCompatSpinner mOptionSpinner;

	public CatalogProductOptionsSelectorView(Context context)
	{
		super(context);
		initializeLayout(context);
	}

	public CatalogProductOptionsSelectorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeLayout(context);
	}

	public CatalogProductOptionsSelectorView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initializeLayout(context);
	}

	/**
	 * Inflates the option layout into this view and takes the spinner from it. Every constructor
	 * calls this, so the spinner lookup happens however the view is created.
	 */
	private void initializeLayout(Context context)
	{
		inflate(context, R.layout.catalog_product_option_dropdown, this);
		mOptionSpinner = findViewById(R.id.option_spinner);
	}

	/**
	 * Builds a fresh adapter from the given colours on each call. Calling it again drops any
	 * values loaded by an earlier refreshAdapter until the next refresh.
	 */
	public void initUI(CatalogOptionsUIParams uiParams)
	{
		mSpinnerAdapter = new SpinnerArrayAdapter(getContext(), uiParams);
		mOptionSpinner.setAdapter(mSpinnerAdapter);
		setBackgroundColor(uiParams.bannerBackgroundColor);
	}

	public void refreshAdapter(@NonNull CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionDisplay)
	{
		// The adapter receives the new values first, so the index passed to setSelection refers to
		// the new list rather than the old one.
		mSpinnerAdapter.setDropdownOptionDisplay(dropdownOptionDisplay);
		int indexSelected = dropdownOptionDisplay.getSelectedIndex();
		mOptionSpinner.setSelection(indexSelected);
	}

	public AppCompatSpinner getOptionSpinner()
	{
		return mOptionSpinner;
	}

	/**
	 * Serves values from the held display rather than from ArrayAdapter's own storage, by
	 * overriding getItem and getCount over listValues.
	 */
	public class SpinnerArrayAdapter extends ArrayAdapter<String>
	{
		private CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionDisplay;
		private List<String> listValues;
		private List<String> listAvailableValues;
		private CatalogOptionsUIParams uiParams;
		private String selectionValue;

		public SpinnerArrayAdapter(@NonNull Context context, @NonNull CatalogOptionsUIParams uiParams)
		{
			super(context, R.layout.catalog_product_dropdown_default);
			setDropDownViewResource(R.layout.catalog_product_dropdown_option);
			listValues = new ArrayList<>();
			this.uiParams = uiParams;
		}

		/**
		 * Caches the display's selected value and both lists, then notifies the spinner so the
		 * collapsed row and the open list both redraw.
		 */
		public void setDropdownOptionDisplay(CatalogProductDetailsRepositoryData.DropdownOptionDisplay optionDisplay)
		{
			dropdownOptionDisplay = optionDisplay;
			selectionValue = dropdownOptionDisplay.getSelectedValue();
			listValues = dropdownOptionDisplay.getValues();
			listAvailableValues = dropdownOptionDisplay.getAvailableValues();

			notifyDataSetChanged();
		}

		/**
		 * Draws the collapsed spinner row. Colours are applied only when a row is first inflated,
		 * while the title and selected value are rewritten on every call, so recycled rows show
		 * current text. Before any display is set, the row keeps its layout text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;
			if (rowView == null)
			{
				rowView = LayoutInflater.from(getContext()).inflate(R.layout.catalog_product_dropdown_default, null, false);
				((TextView) rowView.findViewById(R.id.dropdown_title)).setTextColor(uiParams.dropdownColor);
				((TextView) rowView.findViewById(R.id.dropdown_value_selection)).setTextColor(uiParams.dropdownColor);
				rowView.findViewById(R.id.bottom_line).setBackgroundColor(uiParams.dropdownColor);
				((ImageView) rowView.findViewById(R.id.dropdown_arrow)).setColorFilter(uiParams.dropdownColor, PorterDuff.Mode.MULTIPLY);
			}

			if (dropdownOptionDisplay != null)
			{
				((GBTextView) rowView.findViewById(R.id.dropdown_title)).setText(dropdownOptionDisplay.getTitleToUppercase());
				((GBTextView) rowView.findViewById(R.id.dropdown_value_selection)).setText(selectionValue);
			}

			return rowView;
		}

		/**
		 * Draws one list entry. The entry matching the selected value, ignoring case, gets the
		 * selected colours. Other entries get the default colours, with text at full opacity when
		 * enabled and at 30% opacity when isEnabled returns false.
		 */
		@Override
		public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
		{
			View rowViewDropdown = convertView;
			if (rowViewDropdown == null)
			{
				rowViewDropdown = LayoutInflater.from(getContext()).inflate(R.layout.catalog_product_dropdown_option, null, false);
			}

			boolean selected = selectionValue.equalsIgnoreCase(getItem(position));


			((GBTextView) rowViewDropdown.findViewById(R.id.tv_title)).setText(getItem(position));
			((GBTextView) rowViewDropdown.findViewById(R.id.tv_title)).setTextColor(selected ? uiParams.selectedTextColor :
					UiUtils.addOpacity(uiParams.defaultTextColor, isEnabled(position) ? 1 :
							.3f));
			rowViewDropdown.setBackgroundColor(selected ? uiParams.selectedBackgroundColor :
					uiParams.defaultBackgroundColor);

			return rowViewDropdown;
		}

		/**
		 * A position is enabled only if its value matches, ignoring case, some entry in the
		 * available values. For example, values A, B, C with available list [b] enables only B,
		 * and an empty available list disables every entry.
		 */
		@Override
		public boolean isEnabled(int position)
		{
			String value = getItem(position);
			for (String s : listAvailableValues)
			{
				if (s.equalsIgnoreCase(value))
				{
					return true;
				}
			}

			return false;
		}

		@Override
		public String getItem(int position)
		{
			return listValues.get(position);
		}

		@Override
		public int getCount()
		{
			return listValues.size();
		}
	}

	/**
	 * Holds fixed colours for selected and default list entries. The dropdown colour, banner
	 * background and alignment are read from the product-details design settings.
	 */
	public static class CatalogOptionsUIParams extends CommonListCellBaseUIParameters
	{
		public int dropdownColor;
		public int bannerBackgroundColor;

		public int selectedBackgroundColor;
		public int selectedTextColor;
		public int defaultBackgroundColor;
		public int defaultTextColor;

		public SettingsConstants.HorizontalAlign horizontalAlign;


		@Override
		public CommonListCellBaseUIParameters generateParameters(String settings)
		{
			generateOptionsParameters(settings);
			return this;
		}

		/**
		 * Calls super.generateParameters rather than generateParameters, because the override
		 * above calls back into this method and would otherwise recurse without end. It returns
		 * this so the result can be chained.
		 */
		public CatalogOptionsUIParams generateOptionsParameters(String settings)
		{
			super.generateParameters(settings);

			selectedBackgroundColor = Color.parseColor("#E0E0E0");
			selectedTextColor = Color.parseColor("#3F51B5");

			defaultBackgroundColor = Color.parseColor("#FFFFFF");
			defaultTextColor = Color.parseColor("#000000");

			dropdownColor = DesignSettings.getGbsettingsSectionsDesignDropdowncolor(settings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
			bannerBackgroundColor = DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(settings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
			horizontalAlign = DesignSettings.getGbsettingsSectionsDesignHorizontalAlign(settings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
			return this;
		}
	}
}
