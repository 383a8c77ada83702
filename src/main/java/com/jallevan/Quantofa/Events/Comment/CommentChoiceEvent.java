/*
 * Pairs a chosen comment action with the metadata of the comment it applies to. Both references
 * are set once in the constructor and exposed only through getters.
 */
package com.jallevan.Quantofa.Events.Comment;

import com.jallevan.Quantofa.Models.CommentAction;
import com.jallevan.Quantofa.Models.CommentMeta;

public class CommentChoiceEvent {

    private CommentAction action;
    private CommentMeta commentMeta;

    public CommentAction getAction() {
        return action;
    }

    public CommentMeta getCommentMeta() {
        return commentMeta;
    }

    public CommentChoiceEvent(CommentAction action, CommentMeta commentMeta) {
        this.action = action;
        this.commentMeta = commentMeta;
    }

}
