/*
 * Reports an account-deletion request with a success flag and a separate validationError flag,
 * both fixed by the constructor and read through getters.
 */
package com.jallevan.Quantofa.Events.User;

public class AccountWasDeletedEvent {

    private Boolean success;
    private Boolean validationError;

    public Boolean getSuccess() {
        return success;
    }

    public Boolean getValidationError() {
        return validationError;
    }

    public AccountWasDeletedEvent(Boolean success, Boolean validationError) {
        this.success = success;
        this.validationError = validationError;
    }

}
