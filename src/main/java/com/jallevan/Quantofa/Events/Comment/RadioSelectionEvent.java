/*
 * Carries the position of a radio selection, set once and read through its getter.
 */
package com.jallevan.Quantofa.Events.Comment;

public class RadioSelectionEvent {

    private int position;

    public int getPosition() {
        return position;
    }

    public RadioSelectionEvent(int position) {
        this.position = position;
    }
}
