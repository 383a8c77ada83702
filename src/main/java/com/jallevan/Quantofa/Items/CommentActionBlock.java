/*
 * Immutable pair of a display title and an int image resource, both fixed at construction and read
 * through getters.
 */
package com.jallevan.Quantofa.Items;

public class CommentActionBlock {

    private final String title;
    private final int imageResource;

    public CommentActionBlock(String title, int imageResource) {
        this.title = title;
        this.imageResource = imageResource;
    }

    public String getTitle() {
        return title;
    }

    public int getImageResource() {
        return imageResource;
    }
}
