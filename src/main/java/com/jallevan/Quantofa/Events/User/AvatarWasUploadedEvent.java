/*
 * Reports whether an avatar upload succeeded, through one boxed flag fixed at construction.
 */
package com.jallevan.Quantofa.Events.User;

public class AvatarWasUploadedEvent {

    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }

    public AvatarWasUploadedEvent(Boolean success) {
        this.success = success;
    }

}
