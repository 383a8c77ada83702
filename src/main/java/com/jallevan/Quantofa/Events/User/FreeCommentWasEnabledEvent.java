/*
 * Reports whether enabling free comments succeeded, through one boxed flag set at construction.
 */
package com.jallevan.Quantofa.Events.User;

public class FreeCommentWasEnabledEvent {

    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }

    public FreeCommentWasEnabledEvent(Boolean success) {
        this.success = success;
    }

}
