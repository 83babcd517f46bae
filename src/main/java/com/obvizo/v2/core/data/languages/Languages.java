/*
 * Static accessors for the app's user-facing texts. Each one fetches an Android string resource
 * through the application's Resources, and those that take an argument format it into the
 * resource's placeholders in the current locale.
 */
package com.obvizo.v2.core.data.languages;

import com.obvizo.v2.GBApplication;
import com.obvizo.vardhman.R;

/**
 * The app's user-facing texts (values/strings_languages.xml).
 */
public class Languages {

    /**
     * A call without arguments uses getString(resId), which runs no formatting, so a plain text
     * may hold a literal "%". getPasswordLengthError(8) passes one argument, and the resource is
     * formatted with 8.
     */
    private static String get(int resId, Object... args) {
        return args.length == 0 ? GBApplication.getAppResources().getString(resId)
                : GBApplication.getAppResources().getString(resId, args);
    }

    public static String getCommerceSimilarProducts() {
        return get(R.string.lang_commerce_similar_products);
    }

    public static String getCommerceQuantityCustomTitle() {
        return get(R.string.lang_commerce_quantity_custom_title);
    }

    public static String getCommerceGoneFishing() {
        return get(R.string.lang_commerce_gone_fishing);
    }

    public static String getCommerceCheckoutPaymentLoading() {
        return get(R.string.lang_commerce_checkout_payment_loading);
    }

    public static String getShopErrorPaymentFailed() {
        return get(R.string.lang_shop_error_payment_failed);
    }

    public static String getShopErrorPromoCodeInvalid() {
        return get(R.string.lang_shop_error_promo_code_invalid);
    }

    public static String getShopErrorGeneric(String code) {
        // The code is inserted into the generic error text.
        return get(R.string.lang_shop_error_generic, code);
    }

    public static String getShopInvalidEmailError() {
        return get(R.string.lang_shop_invalid_email_error);
    }

    public static String getPasswordLengthError(int minLength) {
        // minLength is boxed to an Integer and filled into the text's placeholder.
        return get(R.string.lang_password_length_error, minLength);
    }

    public static String getSpacesNotAllowed() {
        return get(R.string.lang_spaces_not_allowed);
    }

    public static String getSigninWithApple() {
        return get(R.string.lang_signin_with_apple);
    }

    public static String getAppleAuthStatusFailed() {
        return get(R.string.lang_apple_auth_status_failed);
    }

    public static String getOk() {
        return get(R.string.lang_ok);
    }

    public static String getCancel() {
        return get(R.string.lang_cancel);
    }
}
