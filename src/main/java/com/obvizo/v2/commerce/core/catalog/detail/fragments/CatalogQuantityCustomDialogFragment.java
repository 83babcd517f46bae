/*
 * Shows a dialog with a number field whose OK button parses the input and, if it is a positive
 * integer, hands it to the ProductDetailsViewModel shared with the host activity. The product id
 * given at creation is kept in the arguments, and the quantity is applied only while that view
 * model still reports the same product id.
 */
package com.obvizo.v2.commerce.core.catalog.detail.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.data.languages.Languages;

/**
 * Asks for a quantity above the dropdown's values and sets it on the screen's product when it is
 * above 0.
 */
public class CatalogQuantityCustomDialogFragment extends DialogFragment {

    private static final String ARG_PRODUCT_ID = "productId";

    /**
     * The empty constructor lets the framework recreate the fragment; the product id then comes
     * back with the saved arguments.
     */
    public CatalogQuantityCustomDialogFragment() {
    }

    public CatalogQuantityCustomDialogFragment(String productId) {
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT_ID, productId);
        setArguments(args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText editText = new EditText(requireContext());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        return new AlertDialog.Builder(requireContext())
                .setTitle(Languages.getCommerceQuantityCustomTitle())
                .setView(editText)
                .setPositiveButton(Languages.getOk(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int quantity;
                        try {
                            // Empty input or a number too large for an int throws, and the dialog
                            // closes with no change.
                            quantity = Integer.parseInt(editText.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // Scoped to the activity, so this is the same view model instance the
                        // product screen uses.
                        ProductDetailsViewModel viewModel = ViewModelProviders.of(requireActivity()).get(ProductDetailsViewModel.class);
                        if (quantity > 0 && viewModel.getProductId().equals(requireArguments().getString(ARG_PRODUCT_ID))) {
                            viewModel.setCustomQuantity(quantity);
                        }
                    }
                })
                .setNegativeButton(Languages.getCancel(), null)
                .create();
    }
}
