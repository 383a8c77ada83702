/*
 * Reports whether a free-comment code request succeeded, through one boxed flag set at
 * construction.
 */
package com.jallevan.Quantofa.Events.User;

public class FreeCommentCodeWasRequestedEvent {

    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }

    public FreeCommentCodeWasRequestedEvent(Boolean success) {
        this.success = success;
    }

}
