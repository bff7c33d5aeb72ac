package com.easy.customer.models.validations;

/**
 * Outcome of an input check: valid, or the message to show on the field.
 */
public class Validator {

    private final boolean valid;
    private final String errorMsg;

    public Validator(boolean valid, String errorMsg) {
        this.valid = valid;
        this.errorMsg = errorMsg;
    }

    public boolean isValid() {
        return valid;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
