/*
 * Carries a password-reset status as a String, set once and read via getStatus.
 */
package com.jallevan.Quantofa.Events.User;

public class PasswordWasResetEvent {

    private String status;

    public PasswordWasResetEvent(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

}
