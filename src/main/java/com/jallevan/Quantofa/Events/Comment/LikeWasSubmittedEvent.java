/*
 * Reports a like submission: whether it succeeded, whether the result is liked, and the position
 * it refers to, all fixed by the constructor.
 */
package com.jallevan.Quantofa.Events.Comment;

public class LikeWasSubmittedEvent {

    private Boolean success;
    private Boolean liked;
    private int position;

    public Boolean getSuccess() {
        return success;
    }

    public Boolean getLiked() {
        return liked;
    }

    public int getPosition() {
        return position;
    }

    public LikeWasSubmittedEvent(Boolean success, Boolean liked, int position) {
        this.success = success;
        this.liked = liked;
        this.position = position;
    }
}
