/*
 * Holds one customer postal address as mutable fields, built from server JSON or empty. It moves
 * between Android components as a Parcelable and is turned back into JSON for requests. Parcel
 * writing and reading must keep the same field order, including the update flag and the two label
 * fields that JSON parsing never fills. getJSONObject sends only part of the fields and adds a
 * combined name.
 */
package com.obvizo.v2.core.users.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;

import org.json.JSONObject;

public class GBCustomerAddress implements Parcelable {
    private static final String TAG = GBCustomerAddress.class.getSimpleName();
    public static final Creator<GBCustomerAddress> CREATOR = new Creator<GBCustomerAddress>() {
        @Override
        public GBCustomerAddress createFromParcel(Parcel in) {
            return new GBCustomerAddress(in);
        }

        @Override
        public GBCustomerAddress[] newArray(int size) {
            return new GBCustomerAddress[size];
        }
    };
    /**
     * Starts false in both constructors; in this class it is only carried through parcels.
     */
    public boolean toUpdateOnServer;
    /**
     * Set only by the constructors and left out of getJSONObject, so the id never appears in the
     * JSON built here.
     */
    private String id;
    public boolean isShipping;
    public String prefix;
    public String firstName;
    public String middleName;
    public String lastName;
    public String suffix;
    public String street;
    public String city;
    public String zipcode;
    public String state;
    /**
     * Neither constructor sets stateLabel or countryLabel, so they stay null unless assigned from
     * outside, yet they are still written to parcels.
     */
    public String stateLabel;
    public String country;
    public String countryLabel;
    public String extra;
    public String localizedAddress;
    public String company;
    public String vatNumber;

    public String email;

    /**
     * Missing keys become empty strings, and a missing is_shipping defaults to true, unlike
     * addAddress in GBAppUser, which treats a missing flag as billing.
     */
    public GBCustomerAddress(JSONObject json) {
        this.id = json.optString("id", "");
        this.isShipping = json.optBoolean("is_shipping", true);
        this.prefix = json.optString("prefix", "");
        this.firstName = json.optString("first_name", "");
        this.middleName = json.optString("middle_name", "");
        this.lastName = json.optString("last_name", "");
        this.suffix = json.optString("suffix", "");
        this.street = json.optString("street", "");
        this.city = json.optString("city", "");
        this.zipcode = json.optString("zipcode", "");
        this.state = json.optString("state", "");
        this.country = json.optString("country", "");
        this.extra = json.optString("extra", "");
        this.localizedAddress = json.optString("localized_address", "");
        this.company = json.optString("company", "");
        this.vatNumber = json.optString("vat_number", "");
        this.email = json.optString("email", "");
        toUpdateOnServer = false;
    }

    /**
     * An empty address defaults to shipping, with every string empty except the two labels.
     */
    public GBCustomerAddress() {
        this.id = "";
        this.isShipping = true;
        this.prefix = "";
        this.firstName = "";
        this.middleName = "";
        this.lastName = "";
        this.suffix = "";
        this.street = "";
        this.city = "";
        this.zipcode = "";
        this.state = "";
        this.country = "";
        this.extra = "";
        this.localizedAddress = "";
        this.company = "";
        this.vatNumber = "";
        this.email = "";
        toUpdateOnServer = false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; each boolean travels as one
     * byte, nonzero meaning true.
     */
    protected GBCustomerAddress(Parcel in) {
        id = in.readString();
        isShipping = in.readByte() != 0;
        prefix = in.readString();
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        suffix = in.readString();
        street = in.readString();
        city = in.readString();
        zipcode = in.readString();
        state = in.readString();
        country = in.readString();
        extra = in.readString();
        localizedAddress = in.readString();
        company = in.readString();
        vatNumber = in.readString();
        email = in.readString();
        toUpdateOnServer = in.readByte() != 0;
        stateLabel = in.readString();
        countryLabel = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLocalizedAddress() {
        return localizedAddress;
    }

    public String getCompany() {
        return company;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must be mirrored in the Parcel constructor, or the fields after
        // the change read the wrong values.
        dest.writeString(id);
        dest.writeByte((byte) (isShipping ? 1 : 0));
        dest.writeString(prefix);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(suffix);
        dest.writeString(street);
        dest.writeString(city);
        dest.writeString(zipcode);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(extra);
        dest.writeString(localizedAddress);
        dest.writeString(company);
        dest.writeString(vatNumber);
        dest.writeString(email);
        dest.writeByte((byte) (toUpdateOnServer ? 1 : 0));
        dest.writeString(stateLabel);
        dest.writeString(countryLabel);
    }

    /**
     * Builds the request body. The name is first and last name joined by a space, so first name
     * Ann with an empty last name gives "Ann ". The id, prefix, middle name, suffix, localized
     * address and labels are left out.
     */
    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("first_name", firstName);
            json.put("last_name", lastName);
            json.put("company", company);
            json.put("street", street);
            json.put("zipcode", zipcode);
            json.put("extra", extra);
            json.put("is_shipping", isShipping);
            json.put("state", state);
            json.put("city", city);
            json.put("country", country);
            json.put("name", firstName + " " + lastName);
            json.put("email", email);

            // vat_number is sent only when Utils.isStringValid accepts it; otherwise the key is
            // absent.
            if (Utils.isStringValid(vatNumber)) {
                json.put("vat_number", vatNumber);
            }

        } catch (Exception e) {
            // On failure the error is logged and the JSON is returned with whatever keys were put
            // before it.
            GBLog.e(TAG, e.getMessage(), e);
        }

        return json;
    }
}
