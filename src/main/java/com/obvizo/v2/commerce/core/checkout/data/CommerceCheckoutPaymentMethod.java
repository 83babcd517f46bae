/*
 * Holds the checkout's payment choice in public fields and derives from them whether it can be
 * paid, the label to show and the source id to send. A saved customer source counts only while it
 * reports itself valid. Both the validity check and getSourceId then prefer it to a newly entered
 * card.
 */
package com.obvizo.v2.commerce.core.checkout.data;

import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo.PaymentType;
import com.obvizo.v2.core.users.data.GBCustomerSource;
import com.stripe.android.model.Source;

import java.util.Locale;

/**
 * The payment method chosen at checkout: its type and, for card payments, a new card or a saved source.
 */
public class CommerceCheckoutPaymentMethod {

    public PaymentType selectedPaymentMethod;
    public Source card;
    public GBCustomerSource customerSource;
    public boolean saveCreditCard;

    public void setSaveCreditCard(boolean saveCreditCard) {
        this.saveCreditCard = saveCreditCard;
    }

    public void setCustomerSource(GBCustomerSource customerSource) {
        this.customerSource = customerSource;
    }

    /**
     * False for a null source as well as one that reports itself invalid.
     */
    private boolean hasValidCustomerSource() {
        return customerSource != null && customerSource.isSourceValid();
    }

    /**
     * One click needs a saved, chargeable card.
     */
    public boolean isOneClickEnabled() {
        return hasValidCustomerSource();
    }

    public boolean isPaymentMethodValid() {
        // No choice and UNKNOWN both mean nothing is selected.
        if (selectedPaymentMethod == null || selectedPaymentMethod == PaymentType.UNKNOWN) {
            return false;
        }
        if (selectedPaymentMethod == PaymentType.STRIPE || selectedPaymentMethod == PaymentType.CB_ONECLICK) {
            // The two card types need a new card or a valid saved source. For example, STRIPE with
            // no card and an expired saved source is not valid. Every other known type needs
            // nothing more.
            return card != null || hasValidCustomerSource();
        }
        return true;
    }

    public String getPaymentLabel() {
        if (selectedPaymentMethod == null || selectedPaymentMethod == PaymentType.UNKNOWN) {
            return null;
        }
        // Upper-cased with the US locale, so the label is the same on every device.
        return selectedPaymentMethod.serviceName.toUpperCase(Locale.US);
    }

    /**
     * The saved source wins over a newly entered card.
     */
    public String getSourceId() {
        // A saved source that turns invalid falls back to the new card, then to null.
        if (hasValidCustomerSource()) {
            return customerSource.getId();
        }
        if (card != null) {
            return card.getId();
        }
        return null;
    }
}
