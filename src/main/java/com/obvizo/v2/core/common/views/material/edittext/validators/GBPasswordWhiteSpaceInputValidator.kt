/*
 * Rejects any text in which Utils.containsWhiteSpace finds whitespace. On failure it reports
 * Languages.getSpacesNotAllowed.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.languages.Languages

class GBPasswordWhiteSpaceInputValidator : GBUIInputValidator() {

    override fun isInputValid(text: String): Boolean = !Utils.containsWhiteSpace(text)

    override fun getErrorMessage(): String = Languages.getSpacesNotAllowed()

}
