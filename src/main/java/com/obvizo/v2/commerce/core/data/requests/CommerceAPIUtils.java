/*
 * Builds commerce API URLs for payment services, order history, order details and the aggregator;
 * each is scoped by the webzine id, and the order URLs also by the current user id from GBAppUser.
 * isRedirectionUrlCallback decides whether a payment redirect points back to the app's own payment
 * pages. It does this by testing the URL as a prefix match against every version of several base
 * URLs returned by GBLinksManager.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.data.Settings;

import java.util.List;

public class CommerceAPIUtils {

    static String getPaymentApiAvailableServicesUrl() {
        return String.format(CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + "/commerceapi/v1/front/payment/%s/availableServices/", Settings.getWebzineid());
    }

    /**
     * page and perPage go into the query unchanged; for page 2 and perPage 20 the URL ends in
     * ?page=2&per_page=20.
     */
    public static String getListOfOrdersUrl(int page, int perPage) {
        return String.format(CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + "/commerceapi/v1/front/checkout/%s/orders/%s/?page=%s&per_page=%s", Settings.getWebzineid(), GBAppUser.instance().getUserId(), page, perPage);
    }

    /**
     * Order detail path: webzine id, then user id, then order id as segments.
     */
    public static String getOrderDetailsUrl(String orderID) {
        return String.format(CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + "/commerceapi/v1/front/checkout/%s/orders/%s/order/%s/", Settings.getWebzineid(), GBAppUser.instance().getUserId(), orderID);
    }

    /**
     * The only builder here that passes true to getCommerceApiBaseUrl.
     */
    static String getAggregatorUrl() {
        return String.format(CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) + "/commerceapi/v1/front/%s/aggregate/", Settings.getWebzineid());
    }

    public static String getCommercePaymentBaseUrl() {
        return (CommonConstants.APP_DOMAIN.startsWith("http") ? "" : "https://") + CommonConstants.APP_DOMAIN + "/payment";
    }

    public static String getCommerceSecondaryPaymentBaseUrl() {
        return (CommonConstants.SECONDARY_APP_DOMAIN.startsWith("http") ? "" : "https://") + CommonConstants.SECONDARY_APP_DOMAIN + "/payment";
    }

    public static boolean isRedirectionUrlCallback(final String redirectionUrl) {
        // Null or invalid input returns false without building any list.
        if (Utils.isStringValid(redirectionUrl)) {
            // check every version of each base url
            final List<String> paymentBaseAllVersions = GBLinksManager.getAllVersionsOfBaseUrl(getCommercePaymentBaseUrl());
            for (final String baseUrl : paymentBaseAllVersions) {
                if (redirectionUrl.startsWith(baseUrl)) {
                    return true;
                }
            }

            // Same check as above for the secondary domain, whose base also ends in /payment
            // already.
            final List<String> secondaryPaymentBaseAllVersions = GBLinksManager.getAllVersionsOfBaseUrl(getCommerceSecondaryPaymentBaseUrl());
            for (final String baseUrl : secondaryPaymentBaseAllVersions) {
                if (redirectionUrl.startsWith(baseUrl)) {
                    return true;
                }
            }

            // also accept the /payment path on the other app base urls
            final List<String> whiteLabelAllVersions = GBLinksManager.getAllVersionsOfBaseUrl(Settings.getWhiteLabelCDN());
            // Here /payment is appended to each version, because these bases lack it. Any single
            // prefix match returns true, so the order of the five checks does not change the
            // result.
            for (final String whiteLabel : whiteLabelAllVersions) {
                if (redirectionUrl.startsWith(whiteLabel + "/payment")) {
                    return true;
                }
            }

            final List<String> mobileAllVersions = GBLinksManager.getAllVersionsOfBaseUrl(Settings.getMobileUrl());
            for (final String mobileUrl : mobileAllVersions) {
                if (redirectionUrl.startsWith(mobileUrl + "/payment")) {
                    return true;
                }
            }

            final List<String> baseAllVersions = GBLinksManager.getAllVersionsOfBaseUrl(Settings.getBaseUrl());
            for (final String baseUrl : baseAllVersions) {
                if (redirectionUrl.startsWith(baseUrl + "/payment")) {
                    return true;
                }
            }
        }

        return false;
    }

}
