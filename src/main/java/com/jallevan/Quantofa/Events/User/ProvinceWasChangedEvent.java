/*
 * Reports whether a province change succeeded, through one boxed flag set at construction.
 */
package com.jallevan.Quantofa.Events.User;

public class ProvinceWasChangedEvent {

    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }

    public ProvinceWasChangedEvent(Boolean success) {
        this.success = success;
    }

}
