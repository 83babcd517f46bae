/*
 * Passes text that is non-null and at least the minimum length; subclasses still supply the error
 * message.
 */
package com.obvizo.gbuikit.components.edittext.validators.charactercount;

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator;

/**
 * Valid when the text has at least mValue characters.
 */
public abstract class GBUIMinimumCountInputValidator extends GBUIInputValidator {

    protected int mValue;

    public GBUIMinimumCountInputValidator(int value) {
        mValue = value;
    }

    @Override
    public boolean isInputValid(String text) {
        // A null text fails; a minimum of 0 or less passes any non-null text, including an empty
        // one.
        return text != null && text.length() >= mValue;
    }
}
