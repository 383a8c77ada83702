/*
 * Immutable payload reporting a comment-action download. The constructor fixes a success flag, the
 * category ID and the action list, and only getters read them back.
 */
package com.jallevan.Quantofa.Events.Comment;

import com.jallevan.Quantofa.Models.CommentAction;

import java.util.List;

public class CommentActionsWereDownloadedEvent {

    private Boolean success;
    private int categoryID;
    /**
     * Stored as the reference passed in, so it may be null.
     */
    private List<CommentAction> actions;

    public Boolean getSuccess() {
        return success;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public List<CommentAction> getActions() {
        return actions;
    }

    public CommentActionsWereDownloadedEvent(Boolean success, int categoryID, List<CommentAction> actions) {
        this.success = success;
        this.categoryID = categoryID;
        this.actions = actions;
    }

}
