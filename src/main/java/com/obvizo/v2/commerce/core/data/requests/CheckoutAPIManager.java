/*
 * Sends checkout requests to the commerce API: creating, patching and deleting orders, and
 * recovering a bag, each against a URL built from Settings.getWebzineid(). Each request method
 * builds its JSON body on the calling thread and wraps the HTTP call in a DownloadRunnable handed
 * to GBThreadPoolExecutor. Inside that runnable it turns the HttpResultAuth into a
 * CommerceAPIResponse through CommerceAPIResponse.handleAPIResponse and reports it through the
 * listener. postOrder and the private recreateOrder form a chain: a failed post that names an
 * order deletes that order and posts again. recoverOrder also stores the recovered bag in
 * CommerceRepository and CommerceCacheManager, while registerUser delegates to
 * GBApiCommerceUserManager instead of a DownloadRunnable.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.commerce.core.data.CommerceFormValidator;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.AuthJWTRequests;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.data.stats.UTMParamsManager;
import com.obvizo.v2.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomerAddress;
import com.obvizo.v2.data.Settings;

import java.util.TimeZone;

import org.json.JSONObject;

public class CheckoutAPIManager {

    private static final String TAG = CheckoutAPIManager.class.getSimpleName();

    /**
     * Collection endpoint for creating an order; postOrder posts here, while the patch and delete
     * calls target getOrderURL instead.
     */
    private static String postOrderURL() {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format("/commerceapi/v1/front/checkout/%s/order/", Settings.getWebzineid());
    }

    /**
     * Single-order endpoint: the webzine id is the first path segment and the order id the second.
     */
    private static String getOrderURL(String orderID) {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format("/commerceapi/v1/front/checkout/%s/order/%s/", Settings.getWebzineid(), orderID);
    }

    /**
     * Bag recovery endpoint, under /bag rather than /checkout; recoverOrder posts to it and parses
     * a GBBag back, not a GBOrder.
     */
    private static String getRecoverOrderURL(String recoverID) {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format("/commerceapi/v1/front/bag/%s/recover/%s/", Settings.getWebzineid(), recoverID);
    }

    /**
     * Patches the promo code and the device time zone onto an order and reports the updated
     * GBOrder. Unlike the non-deprecated patch calls, it uses the two-argument
     * AuthJWTRequests.patch, so no UTM parameters are attached.
     */
    @Deprecated
    public static void patchOrderPromoCode(String orderID, String promoCode, CommerceAPIManagerListener<GBOrder> listener) {

        JSONObject paramsJSON = new JSONObject();
        try {

            paramsJSON.put("promo_code", promoCode);
            // The default zone id, for example Europe/Paris, is sent with any backslashes stripped
            // from it.
            paramsJSON.put("timezone", TimeZone.getDefault().getID().replace("\\", ""));

            final String baseURL = getOrderURL(orderID);
            // The HTTP call, the parsing and the listener callback all happen inside run, so the
            // listener is invoked from whatever thread the executor uses, not from the caller's
            // thread.
            final DownloadRunnable downloadRunnable = new DownloadRunnable(1, baseURL) {
                @Override
                public void run() {
                    final HttpResultAuth resultAuth = AuthJWTRequests.patch(mUrl, paramsJSON);

                    final CommerceAPIResponse<GBOrder> responseAPI = new CommerceAPIResponse<>();
                    CommerceAPIResponse.handleAPIResponse(resultAuth, GBOrder.class, false, responseAPI);

                    listener.onRequestResponse(responseAPI);
                }
            };

            GBThreadPoolExecutor.instance().execute(downloadRunnable);

        } catch (Exception e) {
            // If building the JSON throws, the error is only logged: nothing is queued and the
            // listener is not called.
            GBLog.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * Patches only the shipping method; like patchOrderPromoCode, it sends no UTM parameters.
     */
    @Deprecated
    public static void patchOrderShippingMethod(String orderID, String shippingMethod, CommerceAPIManagerListener<GBOrder> listener) {

        JSONObject paramsJSON = new JSONObject();
        try {

            paramsJSON.put("shipping_method", shippingMethod);

            final String baseURL = getOrderURL(orderID);
            final DownloadRunnable downloadRunnable = new DownloadRunnable(1, baseURL) {
                @Override
                public void run() {
                    final HttpResultAuth resultAuth = AuthJWTRequests.patch(mUrl, paramsJSON);

                    final CommerceAPIResponse<GBOrder> responseAPI = new CommerceAPIResponse<>();
                    CommerceAPIResponse.handleAPIResponse(resultAuth, GBOrder.class, false, responseAPI);

                    listener.onRequestResponse(responseAPI);
                }
            };

            GBThreadPoolExecutor.instance().execute(downloadRunnable);

        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * Points the order at a saved address by id, sending an empty JSON object for the inline
     * address field next to its _id field. For a shipping change, the billing id is set to the
     * same address unless skipBillingField is true; a billing change never touches the shipping
     * fields.
     */
    public static void patchOrderAddressIdChanged(String orderID, boolean isShipping, String addressId, CommerceAPIManagerListener<GBOrder> listener, boolean skipBillingField) {
        final JSONObject paramsJSON = new JSONObject();
        try {
            if (isShipping) {
                // shipping
                paramsJSON.put("shipping_address", new JSONObject());
                paramsJSON.put("shipping_address_id", addressId);
                if (!skipBillingField) {
                    paramsJSON.put("billing_address", new JSONObject());
                    paramsJSON.put("billing_address_id", addressId); // also set billing address id
                }
            } else {
                // billing
                paramsJSON.put("billing_address", new JSONObject());
                paramsJSON.put("billing_address_id", addressId);
            }

            // company and vat_number are sent as empty strings with this call, whichever address
            // kind changed.
            paramsJSON.put("company", "");
            paramsJSON.put("vat_number", "");

            final String baseURL = getOrderURL(orderID);
            final DownloadRunnable downloadRunnable = new DownloadRunnable(1, baseURL) {
                @Override
                public void run() {
                    // This and the later patch calls pass the UTM parameters from UTMParamsManager
                    // and -1 as the last argument of AuthJWTRequests.patch.
                    final HttpResultAuth resultAuth = AuthJWTRequests.patch(mUrl, paramsJSON, UTMParamsManager.getInstance().getUTMParams(), -1);

                    final CommerceAPIResponse<GBOrder> responseAPI = new CommerceAPIResponse<>();
                    CommerceAPIResponse.handleAPIResponse(resultAuth, GBOrder.class, false, responseAPI);

                    listener.onRequestResponse(responseAPI);
                }
            };

            GBThreadPoolExecutor.instance().execute(downloadRunnable);

        } catch (Exception e) {
            // As in the other builders, a JSON failure is logged only and the listener gets no
            // response.
            GBLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Attaches a user to the order. When Utils.isStringValid rejects userID, the body stays empty,
     * but the patch is still sent.
     */
    @Deprecated
    public static void patchOrderUserLoggedinChanged(String orderID, String userID, CommerceAPIManagerListener<GBOrder> listener) {

        JSONObject paramsJSON = new JSONObject();
        try {

            if (Utils.isStringValid(userID)) {
                paramsJSON.put("user_id", userID);
                // accept_terms is set to true together with user_id, so linking a user also
                // records terms acceptance.
                paramsJSON.put("accept_terms", true);
            }

            final String baseURL = getOrderURL(orderID);
            final DownloadRunnable downloadRunnable = new DownloadRunnable(1, baseURL) {
                @Override
                public void run() {
                    final HttpResultAuth resultAuth = AuthJWTRequests.patch(mUrl, paramsJSON, UTMParamsManager.getInstance().getUTMParams(), -1);

                    final CommerceAPIResponse<GBOrder> responseAPI = new CommerceAPIResponse<>();
                    CommerceAPIResponse.handleAPIResponse(resultAuth, GBOrder.class, false, responseAPI);

                    listener.onRequestResponse(responseAPI);
                }
            };

            GBThreadPoolExecutor.instance().execute(downloadRunnable);

        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Sends the contact and address form in one patch.
     */
    @Deprecated
    public static void patchOrderAddressChanged(String orderID, String email, GBCustomerAddress shippingAddressValues, GBCustomerAddress billingAddressValues, String phoneValue, boolean acceptedTerms, CommerceAPIManagerListener<GBOrder> listener) {
        // An address is included only if it is non-null and passes CommerceFormValidator. If
        // neither address does, no request is made and the else branch answers at once.
        if ((shippingAddressValues != null && CommerceFormValidator.INSTANCE.isAddressValid(shippingAddressValues)) ||
                (billingAddressValues != null && CommerceFormValidator.INSTANCE.isAddressValid(billingAddressValues))) {

            // convert objects to json, to send it to the server

            JSONObject paramsJSON = new JSONObject();
            try {

                if (shippingAddressValues != null && CommerceFormValidator.INSTANCE.isAddressValid(shippingAddressValues)) {
                    paramsJSON.put("shipping_address", shippingAddressValues.getJSONObject());
                }

                if (billingAddressValues != null && CommerceFormValidator.INSTANCE.isAddressValid(billingAddressValues)) {
                    paramsJSON.put("billing_address", billingAddressValues.getJSONObject());
                }

                // email is always present, falling back to an empty string.
                paramsJSON.put("email", Utils.isStringValid(email) ? email : "");

                // Name, company and VAT number come from the billing address even when that
                // address failed validation and was left out above; each field that
                // Utils.isStringValid rejects becomes an empty string.
                if (billingAddressValues != null) {
                    paramsJSON.put("first_name", Utils.isStringValid(billingAddressValues.firstName) ? billingAddressValues.firstName : "");
                    paramsJSON.put("last_name", Utils.isStringValid(billingAddressValues.lastName) ? billingAddressValues.lastName : "");
                    paramsJSON.put("company", Utils.isStringValid(billingAddressValues.company) ? billingAddressValues.company : "");
                    paramsJSON.put("vat_number", Utils.isStringValid(billingAddressValues.vatNumber) ? billingAddressValues.vatNumber : "");
                }

                // phone is left out of the body rather than sent empty.
                if (Utils.isStringValid(phoneValue)) {
                    paramsJSON.put("phone", phoneValue);
                }

                paramsJSON.put("accept_terms", acceptedTerms);

                final String baseURL = getOrderURL(orderID);
                final DownloadRunnable downloadRunnable = new DownloadRunnable(1, baseURL) {
                    @Override
                    public void run() {
                        final HttpResultAuth resultAuth = AuthJWTRequests.patch(mUrl, paramsJSON, UTMParamsManager.getInstance().getUTMParams(), -1);

                        final CommerceAPIResponse<GBOrder> responseAPI = new CommerceAPIResponse<>();
                        CommerceAPIResponse.handleAPIResponse(resultAuth, GBOrder.class, false, responseAPI);

                        listener.onRequestResponse(responseAPI);
                    }
                };

                GBThreadPoolExecutor.instance().execute(downloadRunnable);

            } catch (Exception e) {
                GBLog.e(TAG, e.getMessage(), e);
            }

        } else {
            // The response carries no data and no error payload, only isSuccess false, and the
            // callback runs synchronously before this method returns.
            CommerceAPIResponse<GBOrder> responseAPI = new CommerceAPIResponse<>();
            responseAPI.setSuccess(false);
            listener.onRequestResponse(responseAPI);
        }
    }

    @Deprecated
    public static void patchOrderTermsOfService(String orderID, boolean acceptedTerms, CommerceAPIManagerListener<GBOrder> listener) {

        JSONObject paramsJSON = new JSONObject();
        try {

            paramsJSON.put("accept_terms", acceptedTerms);

            final String baseURL = getOrderURL(orderID);
            final DownloadRunnable downloadRunnable = new DownloadRunnable(1, baseURL) {
                @Override
                public void run() {
                    final HttpResultAuth resultAuth = AuthJWTRequests.patch(mUrl, paramsJSON, UTMParamsManager.getInstance().getUTMParams(), -1);

                    final CommerceAPIResponse<GBOrder> responseAPI = new CommerceAPIResponse<>();
                    CommerceAPIResponse.handleAPIResponse(resultAuth, GBOrder.class, false, responseAPI);

                    listener.onRequestResponse(responseAPI);
                }
            };

            GBThreadPoolExecutor.instance().execute(downloadRunnable);

        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * Patches only the flag saying whether shipping differs from billing.
     */
    @Deprecated
    public static void patchOrderAddressFormShippingIsDifferent(String orderID, boolean shippingIsDifferent, CommerceAPIManagerListener<GBOrder> listener) {

        JSONObject paramsJSON = new JSONObject();
        try {

            paramsJSON.put("shipping_differs_from_billing", shippingIsDifferent);

            final String baseURL = getOrderURL(orderID);
            final DownloadRunnable downloadRunnable = new DownloadRunnable(1, baseURL) {
                @Override
                public void run() {
                    final HttpResultAuth resultAuth = AuthJWTRequests.patch(mUrl, paramsJSON, UTMParamsManager.getInstance().getUTMParams(), -1);

                    final CommerceAPIResponse<GBOrder> responseAPI = new CommerceAPIResponse<>();
                    CommerceAPIResponse.handleAPIResponse(resultAuth, GBOrder.class, false, responseAPI);

                    listener.onRequestResponse(responseAPI);
                }
            };

            GBThreadPoolExecutor.instance().execute(downloadRunnable);

        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * Generic patch for a body built by the caller. There is no try block here, and every key in
     * paramsJSON is sent as the caller built it.
     */
    public static void patchOrderParams(String orderID, JSONObject paramsJSON, CommerceAPIManagerListener<GBOrder> listener) {

        final String baseURL = getOrderURL(orderID);
        final DownloadRunnable downloadRunnable = new DownloadRunnable(1, baseURL) {
            @Override
            public void run() {
                final HttpResultAuth resultAuth = AuthJWTRequests.patch(mUrl, paramsJSON, UTMParamsManager.getInstance().getUTMParams(), -1);

                final CommerceAPIResponse<GBOrder> responseAPI = new CommerceAPIResponse<>();
                CommerceAPIResponse.handleAPIResponse(resultAuth, GBOrder.class, false, responseAPI);

                listener.onRequestResponse(responseAPI);
            }
        };

        GBThreadPoolExecutor.instance().execute(downloadRunnable);


    }

    /**
     * Restores a bag from a recovery id, identifying the device by the udid from StatsManager.
     */
    public static void recoverOrder(String recoverID, CommerceAPIManagerListener<GBBag> listener) {

        final String baseURL = getRecoverOrderURL(recoverID);

        final JSONObject paramJSON = new JSONObject();
        try {
            // If the udid cannot be put, the error is logged and the post still goes out with an
            // empty body.
            paramJSON.put("uuid", StatsManager.getDeviceUdid());
        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }

        DownloadRunnable downloadRunnable = new DownloadRunnable(1, baseURL) {
            @Override
            public void run() {
                HttpResultAuth resultAuth = AuthJWTRequests.post(mUrl, paramJSON, UTMParamsManager.getInstance().getUTMParams(), -1);

                final CommerceAPIResponse<GBBag> responseAPI = new CommerceAPIResponse<>();
                CommerceAPIResponse.handleAPIResponse(resultAuth, GBBag.class, false, responseAPI);

                // A success with no data is treated like a failure and routed to the banner
                // instead of the repository.
                if (responseAPI.isSuccess() && (responseAPI.getDataResponse() != null)) {

                    // On success the recovered bag becomes the current one: its id and object go
                    // into the bag repository, then it is saved to the commerce cache.
                    CommerceRepository.getInstance().getBagRepository().setBagId(responseAPI.getDataResponse().id);
                    CommerceRepository.getInstance().getBagRepository().setGBBag(responseAPI.getDataResponse());

                    CommerceCacheManager.getInstance().saveCommerceBag(responseAPI.getDataResponse());

                }else {
                    // Errors are handed to BannerMessageManager; the listener is called afterwards
                    // in both branches.
                    BannerMessageManager.getInstance().onAPIResponse(responseAPI.getErrorResponse());
                }

                listener.onRequestResponse(responseAPI);
            }
        };

        GBThreadPoolExecutor.instance().execute(downloadRunnable);

    }

    /**
     * Creates an order from a bag. The body carries the bag id, the ANDROID origin and the
     * per-item quantities from bag.getJsonOrderItems(), plus user_id and accept_terms true when
     * the app user has a valid id. The listener is raw-typed because it may end up receiving the
     * delete response from recreateOrder.
     */
    public static void postOrder(final GBBag bag, final CommerceAPIManagerListener listener) {

        final JSONObject paramJSON = new JSONObject();
        final String userID = GBAppUser.instance().getUserId();
        final String baseURL = postOrderURL();

        try {

            paramJSON.put("bag_id", bag.id);
            paramJSON.put("origin", "ANDROID");

            if (Utils.isStringValid(userID)) {
                paramJSON.put("user_id", userID);
                paramJSON.put("accept_terms", true);
            }

            // If any put throws, the error is logged and the post still goes out with the keys
            // added before the failure. For example, if getJsonOrderItems throws, the body holds
            // only bag_id, origin and any user keys.
            paramJSON.put("real_quantities", bag.getJsonOrderItems());

        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }

        DownloadRunnable downloadRunnable = new DownloadRunnable(1, baseURL) {
            @Override
            public void run() {
                HttpResultAuth resultAuth = AuthJWTRequests.post(mUrl, paramJSON, UTMParamsManager.getInstance().getUTMParams(), -1);

                final CommerceAPIResponse<GBOrder> responseAPI = new CommerceAPIResponse<>();
                CommerceAPIResponse.handleAPIResponse(resultAuth, GBOrder.class, false, responseAPI);

                // A failed post whose JSON response names an order_id is retried: recreateOrder
                // deletes that order and calls postOrder again with the same bag and listener, so
                // the listener hears only the outcome at the end of the chain.
                if (!responseAPI.isSuccess()) {

                    String orderId = responseAPI.getJsonResponse().optString("order_id");
                    if (Utils.isStringValid(orderId)) {
                        // need to regenerate a new order
                        CheckoutAPIManager.recreateOrder(bag, orderId, listener);

                    } else {
                        listener.onRequestResponse(responseAPI);
                    }

                } else {

                    listener.onRequestResponse(responseAPI);
                }
            }
        };

        GBThreadPoolExecutor.instance().execute(downloadRunnable);
    }

    /**
     * Deletes an order by id, parses the response as a GBOrder and passes it on, with no cache or
     * repository update.
     */
    public static void deleteOrder(final String orderId, final CommerceAPIManagerListener listener) {
        final String baseURL = getOrderURL(orderId);
        final DownloadRunnable downloadRunnable = new DownloadRunnable(1, baseURL) {
            @Override
            public void run() {
                final HttpResultAuth resultAuth = AuthJWTRequests.delete(mUrl, null, UTMParamsManager.getInstance().getUTMParams(), -1);
                final CommerceAPIResponse<GBOrder> responseAPI = new CommerceAPIResponse<>();
                CommerceAPIResponse.handleAPIResponse(resultAuth, GBOrder.class, false, responseAPI);
                listener.onRequestResponse(responseAPI);
            }
        };
        GBThreadPoolExecutor.instance().execute(downloadRunnable);
    }

    /**
     * Second step of the postOrder retry: deletes oldOrderId and, if that succeeds, calls
     * postOrder, which queues a new runnable. A failed delete ends the chain, and the listener
     * gets the delete's response, not the original post error.
     */
    private static void recreateOrder(final GBBag bag, final String oldOrderId, final CommerceAPIManagerListener listener) {
        final String baseURL = getOrderURL(oldOrderId);
        final DownloadRunnable downloadRunnable = new DownloadRunnable(1, baseURL) {
            @Override
            public void run() {
                final HttpResultAuth resultAuth = AuthJWTRequests.delete(mUrl, null, UTMParamsManager.getInstance().getUTMParams(), -1);
                final CommerceAPIResponse<GBOrder> responseAPI = new CommerceAPIResponse<>();
                CommerceAPIResponse.handleAPIResponse(resultAuth, GBOrder.class, false, responseAPI);

                if (responseAPI.isSuccess()) {
                    CheckoutAPIManager.postOrder(bag, listener);

                } else {
                    listener.onRequestResponse(responseAPI);
                }
            }
        };
        GBThreadPoolExecutor.instance().execute(downloadRunnable);
    }


    /**
     * Creates a customer account from the checkout form through
     * GBApiCommerceUserManager.doInternCreate. On success, the response data is the customer from
     * GBAppUser. On failure, the errors string from onRequestFailed is dropped and only isSuccess
     * is false.
     */
    public static void registerUser(final String email, final String password, final String phone, final GBCustomerAddress shippingAddress, final GBCustomerAddress billingAddress, final boolean isFormSameBillingAddress, final CommerceAPIManagerListener listener) {

        // Mutates the caller's billing address before serializing it, so billingAddress must not
        // be null.
        billingAddress.isShipping = false;

        final JSONObject paramsJSON = new JSONObject();
        final CommerceAPIResponse apiResponse = new CommerceAPIResponse<>();
        try {

            // billing_address is sent only when isFormSameBillingAddress is true, while
            // shipping_address is always sent; first and last name come from the billing address
            // in both cases.
            if (isFormSameBillingAddress) {
                paramsJSON.put("billing_address", billingAddress.getJSONObject());
            }

            paramsJSON.put("shipping_address", shippingAddress.getJSONObject());

            paramsJSON.put("email", email);
            paramsJSON.put("password", password);
            paramsJSON.put("first_name", billingAddress.firstName);
            paramsJSON.put("last_name", billingAddress.lastName);

            if (Utils.isStringValid(phone)) {
                paramsJSON.put("phone", phone);
            }

            GBApiCommerceUserManager.instance().doInternCreate(GBApplication.getAppContext(), paramsJSON, new GBApiUserManager.GBApiUserListener() {
                @Override
                public void onRequestSuccess() {
                    apiResponse.setSuccess(true);
                    apiResponse.setDataResponse(GBAppUser.instance().getCustomer());
                    listener.onRequestResponse(apiResponse);
                }

                @Override
                public void onRequestFailed(String errors) {
                    apiResponse.setSuccess(false);
                    listener.onRequestResponse(apiResponse);
                }
            });
        } catch (Exception e) {
            // A JSON failure is answered synchronously with an unsuccessful response, so the
            // listener still hears back when the body cannot be built.
            GBLog.e(TAG, e.getMessage(), e);
            apiResponse.setSuccess(false);
            listener.onRequestResponse(apiResponse);
        }
    }
}
