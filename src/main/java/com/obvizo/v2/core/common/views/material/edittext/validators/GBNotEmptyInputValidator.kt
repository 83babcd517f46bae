/*
 * Passes a count of 1 to the base minimum-count validator and reports an empty error message.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.components.edittext.validators.charactercount.GBUIMinimumCountInputValidator

class GBNotEmptyInputValidator : GBUIMinimumCountInputValidator(1) {

    override fun getErrorMessage(): String {
        return ""
    }
}
