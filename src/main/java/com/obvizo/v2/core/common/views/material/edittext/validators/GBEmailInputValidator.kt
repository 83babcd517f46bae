/*
 * Accepts an email only when the kit's email check passes and Utils.containsWhiteSpace finds no
 * whitespace. On failure it reports Languages.getShopInvalidEmailError.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.components.edittext.validators.fieldtype.email.GBUIEmailInputValidator
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.languages.Languages

class GBEmailInputValidator : GBUIEmailInputValidator() {

    override fun isInputValid(text: String): Boolean {
        return super.isInputValid(text) && !Utils.containsWhiteSpace(text)
    }

    override fun getErrorMessage(): String {
        return Languages.getShopInvalidEmailError()
    }
}
