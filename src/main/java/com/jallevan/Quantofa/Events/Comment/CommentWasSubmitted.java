/*
 * Reports whether a comment submission succeeded, through one boxed flag set at construction.
 */
package com.jallevan.Quantofa.Events.Comment;

public class CommentWasSubmitted {

    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }

    public CommentWasSubmitted(Boolean success) {
        this.success = success;
    }

}
