/*
 * Reports whether a password change succeeded; wasChanged returns the boxed flag given to the
 * constructor.
 */
package com.jallevan.Quantofa.Events.User;

public class PasswordWasChangedEvent {

    private Boolean changed;

    public PasswordWasChangedEvent(Boolean status) {
        this.changed = status;
    }

    public Boolean wasChanged() {
        return this.changed;
    }

}
