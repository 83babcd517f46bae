package com.obvizo.gbuikit.components.edittext.validators;

/**
 * A rule on the text of a field, with the message shown when the text breaks it.
 */
public abstract class GBUIInputValidator {

    /**
     * Returns true when the text keeps the rule; the shown validators treat null as invalid.
     */
    public abstract boolean isInputValid(String text);

    /**
     * Shown under the field on failure; null or empty shows no error line.
     */
    public abstract String getErrorMessage();
}
