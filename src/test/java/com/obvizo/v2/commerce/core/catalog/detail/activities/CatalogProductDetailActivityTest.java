/*
 * Drives the product detail screen with real catalog data: setUp loads a catalog page for "summer"
 * from the test backend, and each test opens the detail of one variant with that list. The tests
 * check three things: that picking an option value switches the variant, that the quantity
 * spinner's 10+ entry takes a typed value through a dialog, and when the similar-products block
 * shows. Helpers render spinner state as strings so that one assert covers it.
 */
package com.obvizo.v2.commerce.core.catalog.detail.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.TestScreens;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductOptionsSelectorView;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductQuantitySelectorView;
import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceFilters;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.vardhman.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class CatalogProductDetailActivityTest {

    private List<GBVariant> variants;
    private CatalogProductDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        AtomicReference<List<GBVariant>> page = new AtomicReference<>();
        // The answer arrives asynchronously, so its variants go into a holder that await polls
        // while pumping the main looper.
        CatalogAPIManager.loadCatalogPage("summer", 1, 9, new CommerceFilters(), r -> page.set(r.getDataResponse().variants));
        TestBackend.await(() -> page.get() != null);
        variants = page.get();
    }

    @Test
    public void pickingAnOptionValueReselectsTheVariantAndRefreshesTheOtherOptionAndQuantities() {
        open("v1", "p1");
        // An option string reads title, selected position, shown value, then whether positions 0
        // and 1 are enabled. For v1, Red at 0 is chosen and Blue at 1 is disabled, while size L at
        // 1 is chosen and M at 0 is disabled.
        assertEquals("COLOR 0 Red true,false", option(0));
        assertEquals("SIZE 1 L false,true", option(1));
        // Eleven entries, 1 to 10 and then 10+, which sits at index 10.
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 10+]", quantities());
        TextView title = spinner(0).getSelectedView().findViewById(R.id.dropdown_title);
        assertEquals(Color.parseColor("#333333"), title.getCurrentTextColor());

        spinner(0).setSelection(1);
        // The spinner reports a new selection through layout and the main looper, so layout() must
        // run before the asserts can see the switched variant.
        layout();
        assertEquals("COLOR 1 Blue false,true", option(0));
        assertEquals("SIZE 0 M true,false", option(1));
        // The reselected variant's quantity list stops at 4 and has no 10+ entry.
        assertEquals("[1, 2, 3, 4]", quantities());
        assertEquals("21.90 €", ((TextView) activity.findViewById(R.id.tv_price)).getText().toString());
    }

    @Test
    public void tenPlusOpensTheQuantityDialogAndTheTypedQuantityShows() {
        open("v1", "p1");
        Spinner quantity = quantityView().getQuantitySpinner();
        assertEquals("1", shownValue(quantity));
        quantity.setSelection(10);
        layout();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CatalogQuantityCustomDialogFragment");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        // The AlertDialog's custom container holds the quantity EditText as its first child; the
        // positive button applies the typed 12, a value outside the 1 to 10 list.
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("12");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layout();
        assertEquals("12", shownValue(quantity));
    }

    @Test
    public void similarProductsShowWhenTheProductHasThemAndHideOtherwise() {
        open("v1", "p1");
        ArrayList<String> texts = new ArrayList<>();
        TestScreens.collectTexts(activity.findViewById(R.id.similar_container), texts);
        assertEquals("[You may also like, Beach towel, 12.00 €, Sunglasses, 35.00 €]", texts.toString());

        // open reassigns activity; for v6 of p3 the block is hidden, and the quantity list is the
        // full eleven entries.
        open("v6", "p3");
        assertEquals(View.GONE, activity.findViewById(R.id.similar_container).getVisibility());
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 10+]", quantities());
    }

    private void open(String variantId, String productId) {
        CatalogProductDetailActivity.startActivity(RuntimeEnvironment.getApplication(),
                new CatalogProductDetailActivity.ProductDetailsDataExtra(variantId, productId, "shop").setVariants(variants));
        // The intent comes from the screen's own startActivity and is taken back from the shadow
        // application, so the activity starts with the extras that production code sets.
        activity = Robolectric.buildActivity(CatalogProductDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        layout();
    }

    private Spinner spinner(int index) {
        LinearLayout options = activity.findViewById(R.id.options_container);
        return ((CatalogProductOptionsSelectorView) options.getChildAt(index)).getOptionSpinner();
    }

    private String option(int index) {
        Spinner spinner = spinner(index);
        ArrayAdapter<?> adapter = (ArrayAdapter<?>) spinner.getAdapter();
        TextView title = spinner.getSelectedView().findViewById(R.id.dropdown_title);
        return title.getText() + " " + spinner.getSelectedItemPosition() + " " + shownValue(spinner)
                + " " + adapter.isEnabled(0) + "," + adapter.isEnabled(1);
    }

    private static String shownValue(Spinner spinner) {
        return ((TextView) spinner.getSelectedView().findViewById(R.id.dropdown_value_selection)).getText().toString();
    }

    private CatalogProductQuantitySelectorView quantityView() {
        return activity.findViewById(R.id.quantity_selector);
    }

    private String quantities() {
        ArrayAdapter<?> adapter = quantityView().getSpinnerAdapter();
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            values.add(adapter.getItem(i));
        }
        return values.toString();
    }

    private void layout() {
        // Two passes are needed because layout can fire selection callbacks that change views; the
        // second pass lays out and idles again so those changes settle.
        for (int i = 0; i < 2; i++) {
            View screen = activity.getWindow().getDecorView();
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

}
