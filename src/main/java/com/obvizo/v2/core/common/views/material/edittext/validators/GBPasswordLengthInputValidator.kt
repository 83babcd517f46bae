/*
 * Passes a minimum length to the base count validator, 8 when none is given, and builds the error
 * message from the base's mValue.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.components.edittext.validators.charactercount.GBUIMinimumCountInputValidator
import com.obvizo.v2.core.data.languages.Languages

open class GBPasswordLengthInputValidator : GBUIMinimumCountInputValidator {

    constructor(passwordLength : Int) : super(passwordLength)

    constructor() : this(8)

    override fun getErrorMessage(): String {
        return Languages.getPasswordLengthError(mValue)
    }
}
