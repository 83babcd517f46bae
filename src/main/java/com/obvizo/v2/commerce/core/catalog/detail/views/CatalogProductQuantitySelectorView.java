/*
 * Shows a quantity picker for a product as a spinner created in code and added on top of the
 * inflated layout. initUI binds it to a ProductDetailsViewModel. Each non-null stock value
 * observed from the view model rebuilds the adapter's list of quantity labels, capped at ten, with
 * a trailing "10+" entry when stock exceeds ten or is -1. The selected label is set through the
 * adapter's public setSelectionValue. displayQuantityDialog opens a dialog for the view model's
 * product, and the colours and row shape come from CatalogQuantityUIParams. initUI must run before
 * stock updates arrive or the dialog is opened, since it sets both the adapter and the view model.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogQuantityCustomDialogFragment;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.CustomSelectionSpinner;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.vardhman.GBCommerceModule.R;

import java.util.ArrayList;
import java.util.List;

public class CatalogProductQuantitySelectorView extends RelativeLayout
{
    private CustomSelectionSpinner mQuantitySpinner;
    ProductDetailsViewModel mViewModel;
    private SpinnerArrayAdapter mSpinnerAdapter;

    public CatalogProductQuantitySelectorView(Context context)
    {
        super(context);
        initializeLayout(context);
    }

    public CatalogProductQuantitySelectorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogProductQuantitySelectorView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    /**
     * Builds the spinner by hand in drop-down mode rather than reading it from the layout. Its
     * width wraps content and its height matches this view. The popup width is fixed from a
     * dimension resource.
     */
    private void initializeLayout(Context context)
    {
        inflate(context, R.layout.catalog_product_quantity_dropdown, this);
        mQuantitySpinner = new CustomSelectionSpinner(context, Spinner.MODE_DROPDOWN);
        LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(mQuantitySpinner, p);

        int width = getResources().getDimensionPixelSize(R.dimen.commerce_details_quantity_dropdown_width);
        mQuantitySpinner.setDropDownWidth(width);

        // On API 21 and above, the spinner gets an elevation and a system grey popup background.
        // Older versions have no view elevation, so a drawable background is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            float elevation = getResources().getDimensionPixelSize(R.dimen.commerce_details_quantity_dropdown_elevation);
            mQuantitySpinner.setElevation(elevation);
            mQuantitySpinner.setPopupBackgroundResource(android.R.color.darker_gray);
        }
        else
        {
            mQuantitySpinner.setPopupBackgroundResource(R.drawable.popup_shadow);
        }

        //once the height is known, make the spinner at least as wide as it is tall
        mQuantitySpinner.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                // A height of 0 before layout skips the change. Once the height is known the
                // listener is removed, whether the width had to change or not.
                if (mQuantitySpinner.getHeight() > 0 && mQuantitySpinner.getWidth() < mQuantitySpinner.getHeight())
                {
                    ViewGroup.LayoutParams params = mQuantitySpinner.getLayoutParams();

                    mQuantitySpinner.getViewTreeObserver().removeOnPreDrawListener(this);

                    // For example, a measured height of 48 px and a width of 30 px sets the width
                    // to 48, making the spinner square.
                    params.width = mQuantitySpinner.getHeight();
                    mQuantitySpinner.setLayoutParams(params);
                }
                else if (mQuantitySpinner.getHeight() > 0)
                {
                    mQuantitySpinner.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning true lets the current draw pass continue.
                return true;
            }
        });
    }

    /**
     * The context must be a LifecycleOwner, since it is cast to one for observing, and the
     * observer stays tied to that owner's lifecycle. Null stock values are ignored, so the list
     * keeps its last contents.
     */
    public void initUI(CatalogQuantityUIParams uiParams, ProductDetailsViewModel viewModel)
    {
        mViewModel = viewModel;
        mSpinnerAdapter = new SpinnerArrayAdapter(getContext(), uiParams);
        mQuantitySpinner.setAdapter(mSpinnerAdapter);

        mViewModel.getVariantStock().observe((LifecycleOwner) getContext(), new Observer<Integer>()
        {
            @Override
            public void onChanged(@Nullable Integer stock)
            {
                if (stock != null)
                {
                    mSpinnerAdapter.setListValues(stock);
                }
            }
        });
    }

    /**
     * Passes the enabled state on to the spinner and fades it to 40% opacity when disabled, so the
     * disabled state is visible.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        mQuantitySpinner.setEnabled(enabled);
        mQuantitySpinner.setAlpha(enabled ? 1 : 0.4f);
    }

    public CustomSelectionSpinner getQuantitySpinner()
    {
        return mQuantitySpinner;
    }

    public SpinnerArrayAdapter getSpinnerAdapter()
    {
        return mSpinnerAdapter;
    }

    /**
     * Requires the context to be a FragmentActivity and requires initUI to have set the view
     * model. The dialog is tagged with its class's simple name.
     */
    public void displayQuantityDialog()
    {
        CatalogQuantityCustomDialogFragment fragment = new CatalogQuantityCustomDialogFragment(mViewModel.getProductId());
        fragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), CatalogQuantityCustomDialogFragment.class.getSimpleName());
    }

    /**
     * Holds fixed selected, pressed and default colours for list entries. The quantity colour,
     * background colour and row style are read from the product-details design settings, and the
     * style reuses the add-to-cart button's style.
     */
    public static class CatalogQuantityUIParams extends BaseUIParameters
    {
        public int quantityColor;
        public SettingsConstants.ButtonStyleV2 dropdownStyle;
        public int quantityBackgroundColor;

        public int selectedBackgroundColor;
        public int selectedTextColor;
        public int pressedStateBackgroundColor;
        public int defaultBackgroundColor;
        public int defaultTextColor;

        public CatalogQuantityUIParams generateParameters(String settings)
        {

            selectedBackgroundColor = Color.parseColor("#E0E0E0");
            selectedTextColor = Color.parseColor("#3F51B5");
            pressedStateBackgroundColor = Color.parseColor("#DCDCDC");
            defaultBackgroundColor = Color.parseColor("#FFFFFF");
            defaultTextColor = Color.parseColor("#000000");

            quantityColor = DesignSettings.getGbsettingsSectionsDesignQuantitycolor(settings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            quantityBackgroundColor = DesignSettings.getGbsettingsSectionsDesignQuantityBackgroundColor(settings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            dropdownStyle = DesignSettings.getGbsettingsSectionsDesignAddtocartbutton(settings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS).getStyle();
            return this;
        }
    }

    /**
     * Holds quantity labels in listValues and serves them through the overridden getItem and
     * getCount instead of ArrayAdapter's storage.
     */
    public class SpinnerArrayAdapter extends ArrayAdapter<String>
    {
        private List<String> listValues;
        private CatalogQuantityUIParams uiParams;
        private String selectionValue;

        public SpinnerArrayAdapter(@NonNull Context context, @NonNull CatalogQuantityUIParams uiParams)
        {
            super(context, R.layout.catalog_product_quantity_dropdown_default);

            setDropDownViewResource(R.layout.catalog_product_dropdown_option);
            listValues = new ArrayList<>();
            this.uiParams = uiParams;
        }

        /**
         * Always starts with "1" and then adds labels up to a cap. Stock of -1 or at least 10
         * gives a cap of 10; otherwise the cap is the stock. Examples: stock 3 gives 1, 2, 3;
         * stock 15 or -1 gives 1 to 10 followed by "10+". Stock 0, or any other negative value,
         * still gives only "1", because the loop never runs.
         */
        public void setListValues(int stock)
        {
            listValues = new ArrayList<>();

            listValues.add(Integer.toString(1));

            int maxStock = stock == -1 || stock >= 10 ? 10 : stock;
            for (int i = 1; i < maxStock; i++)
            {
                listValues.add(Integer.toString(i + 1));
            }

            // "10+" is added only above ten or for -1, so stock of exactly 10 ends the list at
            // "10".
            if (stock > 10 || stock == -1)
                listValues.add("10+");

            this.notifyDataSetChanged();
        }

        /**
         * Styles and fills the collapsed row only when it is first inflated. A recycled row is
         * returned as it is, keeping its earlier text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View rowView = convertView;
            if (rowView == null)
            {
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.catalog_product_quantity_dropdown_default, parent, false);
                ((GBTextView) rowView.findViewById(R.id.dropdown_value_selection)).setTextColor(uiParams.quantityColor);
                ((ImageView) rowView.findViewById(R.id.dropdown_arrow)).setColorFilter(uiParams.quantityColor, PorterDuff.Mode.MULTIPLY);
                ((GBTextView) rowView.findViewById(R.id.dropdown_value_selection)).setText(selectionValue);
                setDropdownStyle(rowView);
            }
            return rowView;
        }

        /**
         * Marks an entry as selected by comparing its label with selectionValue, ignoring case,
         * and colours its text and background to match.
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
            ((GBTextView) rowViewDropdown.findViewById(R.id.tv_title)).setTextColor(selected ? uiParams.selectedTextColor : uiParams.defaultTextColor);
            rowViewDropdown.setBackgroundColor(selected ? uiParams.selectedBackgroundColor : uiParams.defaultBackgroundColor);

            // Pressed rows show the pressed colour. Unpressed rows fall back to the selected or
            // default colour, giving touch feedback in the open list.
            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(uiParams.pressedStateBackgroundColor));
            sld.addState(new int[]{-android.R.attr.state_pressed}, selected ? new ColorDrawable(uiParams.selectedBackgroundColor) : new ColorDrawable(uiParams.defaultBackgroundColor));

            rowViewDropdown.setBackground(sld);

            return rowViewDropdown;
        }


        /**
         * Stores the label treated as selected and redraws. getDropDownView compares every entry
         * against this value, so it must be set before the list opens.
         */
        public void setSelectionValue(String selected)
        {
            selectionValue = selected;
            notifyDataSetChanged();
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

        /**
         * Picks the collapsed row's background from the style: a plain rectangle for SQUARE,
         * rounded corners for SQUARE_ROUNDED, an oval for ROUNDED. Each uses the background colour
         * and the quantity colour. Any other style leaves the layout's own background.
         */
        private void setDropdownStyle(View rowView)
        {
            switch (uiParams.dropdownStyle)
            {
                case SQUARE:
                    rowView.setBackground(UiUtils.createRectangleBackground(uiParams.quantityBackgroundColor, 0, uiParams.quantityColor));
                    break;
                case SQUARE_ROUNDED:
                    rowView.setBackground(UiUtils.createRoundedBackground(uiParams.quantityBackgroundColor, uiParams.quantityColor, true));
                    break;
                case ROUNDED:
                    rowView.setBackground(UiUtils.createOvalBackground(uiParams.quantityBackgroundColor, uiParams.quantityColor));
                    break;
            }
        }
    }
}
