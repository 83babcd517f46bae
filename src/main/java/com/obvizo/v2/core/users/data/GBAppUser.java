/*
 * Keeps the signed-in user as one process-wide instance, filled from a server JSON object that is
 * also stored whole. refreshUserFromJson clears the fields, stores that object, and reads the id,
 * email and creation date. It passes the whole object to the classic-user part when a userId key
 * is present, and the nested customer object to the customer part. removeAddress and addAddress
 * change the customer's address arrays inside the stored object and then refresh the customer from
 * it, so refreshUserFromJson must have run first.
 */
package com.obvizo.v2.core.users.data;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GBAppUser {

    /**
     * Created lazily by instance(); nothing in this class clears it, so it lives as long as the
     * process.
     */
    private static GBAppUser mInstance = null;
    private static final String TAG = "GBAppUser";
    private GBClassicUser classicUser = new GBClassicUser();
    private GBCustomer customer = new GBCustomer();
    // General data about user
    private String userId = null;
    private String email = null;
    private String createdAt = null;

    // Everything in this JSONObject
    private JSONObject jsonObject;

    private GBAppUser() {
    }

    /**
     * Synchronized so that two threads calling at the same moment on first use still share a
     * single instance.
     */
    public static synchronized GBAppUser instance() {
        if (mInstance == null) {
            mInstance = new GBAppUser();
        }

        return mInstance;
    }

    /**
     * Swaps in fresh customer and classic-user objects, so references handed out earlier by the
     * getters stop following this user; the stored JSON object is left untouched.
     */
    public void resetUser() {
        userId = null;
        setUserIdForInstabug(userId);
        email = null;
        createdAt = null;
        customer = new GBCustomer();
        classicUser = new GBClassicUser();
    }

    private void setUserIdForInstabug(String userId) {
    }

    public void refreshUserFromJson(JSONObject jsonObject) {

        // Clearing first means keys missing from the new object leave their fields null instead of
        // keeping the previous user's values.
        resetUser();

        // Kept by reference, so later address edits and refreshCustomerFromJson also change the
        // caller's object.
        this.jsonObject = jsonObject;

        if (jsonObject.has("id")) {
            userId = jsonObject.optString("id");
            setUserIdForInstabug(userId);
        }

        if (jsonObject.has("email")) {
            email = jsonObject.optString("email");
        }

        if (jsonObject.has("created_at")) {
            createdAt = Utils.getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_WITHOUT_HOURS, jsonObject.optString("created_at"));
        }

        // A userId key replaces any id read from the id key above, and only then does the
        // classic-user part parse the object.
        if (jsonObject.has("userId")) {
            userId = jsonObject.optString("userId", null);
            classicUser.refreshUserFromJson(jsonObject);
        }

        if (jsonObject.has("customer")) {
            JSONObject customerJson = jsonObject.optJSONObject("customer");
            refreshCustomerFromJson(customerJson);
        }
    }

    /**
     * Writes the customer object back into the stored user JSON, then refreshes the customer part;
     * if the put fails it is only logged and the refresh still runs.
     */
    public void refreshCustomerFromJson(JSONObject customerJson) {
        try {
            jsonObject.put("customer", customerJson);
        } catch (JSONException e) {
            GBLog.e(TAG, "Impossible to set customer json");
        }
        customer.refreshCustomerFromJson(customerJson);

    }

    public boolean isValidClassicUser() {
        return (userId != null && classicUser.getDisplayName() != null);
    }

    public boolean isValidCustomer() {
        return (userId != null && customer.getId() != null);
    }

    /**
     * A user counts as valid when it has an id plus either a classic display name or a customer
     * id.
     */
    public boolean isValid() {
        return (isValidClassicUser() || isValidCustomer());
    }

    public String getUserId() {
        return userId;
    }

    public GBClassicUser getClassicUser() {
        return classicUser;
    }

    public GBCustomer getCustomer() {
        return customer;
    }

    /**
     * Removes the first address in the shipping or billing array whose id equals addressId, writes
     * the array back and refreshes the customer. Nothing changes when the customer, the array or a
     * match is missing; exceptions are logged and swallowed.
     */
    public void removeAddress(String addressId, boolean isShipping) {
        if (jsonObject.has("customer")) {
            JSONObject jsonCustomer = jsonObject.optJSONObject("customer");
            String addressKeyName = isShipping ? "shipping_address" : "billing_address";
            if (jsonCustomer.has(addressKeyName)) {
                try {
                    JSONArray shippingAddressArray = jsonCustomer.optJSONArray(addressKeyName);
                    if (shippingAddressArray.length() > 0) {
                        int index = -1;
                        for (int i = 0; i < shippingAddressArray.length(); i++) {
                            JSONObject addressJson = shippingAddressArray.optJSONObject(i);
                            // optString gives an empty string for an address without an id, so
                            // such entries match only an empty addressId.
                            if (addressId.contentEquals(addressJson.optString("id"))) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1) {
                            shippingAddressArray.remove(index);
                            jsonCustomer.put(addressKeyName, shippingAddressArray);
                            jsonObject.put("customer", jsonCustomer);
                            customer.refreshCustomerFromJson(jsonCustomer);
                        }
                    }
                } catch (Exception e) {
                    GBLog.e(TAG, "something wen wrong when removing shipping");
                }
            }
        }
    }

    /**
     * A missing is_shipping flag counts as billing here. The address is appended only when the
     * matching array already exists in the stored customer object.
     */
    public void addAddress(JSONObject address) {
        if (address == null) {
            return;
        }
        if (jsonObject.has("customer")) {
            boolean isShipping = address.optBoolean("is_shipping", false);
            JSONObject jsonCustomer = jsonObject.optJSONObject("customer");
            String addressKeyName = isShipping ? "shipping_address" : "billing_address";
            if (jsonCustomer.has(addressKeyName)) {
                try {
                    JSONArray shippingAddressArray = jsonCustomer.optJSONArray(addressKeyName);
                    shippingAddressArray.put(address);
                    jsonCustomer.put(addressKeyName, shippingAddressArray);
                    jsonObject.put("customer", jsonCustomer);
                    customer.refreshCustomerFromJson(jsonCustomer);
                } catch (Exception e) {
                    GBLog.e(TAG, "something wen wrong when removing shipping");
                }
            }
        }
    }

    public String getJsonString() {
        return jsonObject.toString();
    }

    /**
     * Classic users report their classic login; everyone else gets the email, which may be null.
     */
    public String getLogin() {
        if (isValidClassicUser()) {
            return this.classicUser.getLogin();
        }
        return email;
    }

    public String getEmail() {
        return email;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDisplayName() {
        if (isValidCustomer()) {
            // Customer first and last names, joined by a space, take precedence over the classic
            // display name.
            return customer.getFirstName() + " " + customer.getLastName();
        }
        return classicUser.getDisplayName();
    }

}
