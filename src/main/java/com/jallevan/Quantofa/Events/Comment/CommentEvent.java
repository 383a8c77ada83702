package com.jallevan.Quantofa.Events.Comment;

/**
 * A tap on one of the comment category tiles; the position is the tile's index in the grid.
 */
public class CommentEvent {

    private int position;

    public int getPosition() {
        return position;
    }

    public CommentEvent(int position) {
        this.position = position;
    }
}
