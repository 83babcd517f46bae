package com.obvizo.v2.commerce.core.checkout.data;

import android.util.Patterns;

/**
 * E-mail and password of a guest who creates an account at checkout.
 */
public class CommerceCheckoutSignupData {

    private static final int PASSWORD_MIN_LENGTH = 8;

    public String email;
    public String password;

    public boolean isEmailValid() {
        // Trimmed before matching, so surrounding spaces pass. The field itself keeps them.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public boolean isValid() {
        // At least 8 characters, with no whitespace anywhere.
        return isEmailValid() && password != null && password.length() >= PASSWORD_MIN_LENGTH
                && !password.matches(".*\\s.*");
    }
}
