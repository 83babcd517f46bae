/*
 * Passes non-null text that the platform's e-mail address pattern matches in full; subclasses
 * supply the error message.
 */
package com.obvizo.gbuikit.components.edittext.validators.fieldtype.email;

import android.util.Patterns;

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator;

/**
 * Valid when the text is an e-mail address.
 */
public abstract class GBUIEmailInputValidator extends GBUIInputValidator {

    @Override
    public boolean isInputValid(String text) {
        // matches() needs the whole text to fit the pattern, so leading or trailing spaces fail.
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
