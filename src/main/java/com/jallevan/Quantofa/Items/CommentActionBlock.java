package com.jallevan.Quantofa.Items;

public class CommentActionBlock {

    private final String title;
    private final int blockID;

    public CommentActionBlock(String title, int blockID) {
        this.title = title;
        this.blockID = blockID;
    }

    public String getTitle() {
        return title;
    }

    public int getBlockID() {
        return blockID;
    }
}
