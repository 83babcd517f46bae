/*
 * Stateless checks for the checkout form. The address check needs six non-blank fields. The other
 * checks read the current shop infos from CommerceRepository on every call. A field is mandatory
 * only when its flag there is true, so null infos or a null flag make it optional.
 */
package com.obvizo.v2.commerce.core.data

import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.users.data.GBCustomerAddress

/**
 * Checks of the checkout form fields. Which order fields are mandatory comes from the shop infos;
 * without infos nothing is mandatory.
 */
object CommerceFormValidator {

    private const val CUSTOMER_NOTE_MAX_LENGTH = 500
    private val PHONE_REGEX = Regex("^\\+?[0-9 ]+$")

    /**
     * Read fresh on each access, so checks follow the latest infos posted by a catalog load.
     */
    private val infos: GBCommerceBaseInfos?
        get() = CommerceRepository.getInstance().commerceInfos.value

    fun isAddressValid(address: GBCustomerAddress?): Boolean {
        // A null address fails, and so does any of the six fields when null, empty or only
        // whitespace.
        return address != null
                && !address.firstName.isNullOrBlank()
                && !address.lastName.isNullOrBlank()
                && !address.street.isNullOrBlank()
                && !address.city.isNullOrBlank()
                && !address.zipcode.isNullOrBlank()
                && !address.country.isNullOrBlank()
    }

    fun isPhoneNumberValid(phone: String?): Boolean {
        if (infos?.phone_mandatory != true) {
            return true
        }
        // The trimmed number may hold only digits and spaces after an optional leading plus, with
        // at least six digits. "+33 612" has five and fails, while "+33 6 12 34" has seven and
        // passes.
        return phone != null && PHONE_REGEX.matches(phone.trim()) && phone.count { it.isDigit() } >= 6
    }

    fun isCompanyValid(company: String?): Boolean {
        return infos?.company_mandatory != true || !company.isNullOrBlank()
    }

    fun isVatNumberValid(vatNumber: String?): Boolean {
        return infos?.vat_number_mandatory != true || !vatNumber.isNullOrBlank()
    }

    fun isCustomerNoteValid(customerNote: String?): Boolean {
        // The length limit applies even when the note is optional, so 501 characters always fail.
        if ((customerNote?.length ?: 0) > CUSTOMER_NOTE_MAX_LENGTH) {
            return false
        }
        return infos?.customer_note_mandatory != true || !customerNote.isNullOrBlank()
    }

    fun shouldDisplayPhoneNumberField(customerPhone: String?): Boolean {
        // Shown only when a phone is required and none is known yet.
        return infos?.phone_mandatory == true && customerPhone.isNullOrBlank()
    }
}
