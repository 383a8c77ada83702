/*
 * Carries the outcome of setting a nickname as two flags, success and validationError, each fixed
 * at construction and read through getters.
 */
package com.jallevan.Quantofa.Events.Wizard;

public class NicknameWasSetEvent {
    private Boolean success;

    public Boolean getValidationError() {
        return validationError;
    }

    private Boolean validationError;

    public Boolean getSuccess() {
        return this.success;
    }

    public NicknameWasSetEvent(Boolean success, Boolean validationError) {
        this.success = success;
        this.validationError = validationError;
    }
}
