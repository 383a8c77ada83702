/*
 * Feed entry that pairs a Comment with a type code from the TYPE_ constants, so one list can mix
 * free comments, actions, news, services, ads and empty slots.
 */
package com.jallevan.Quantofa.Items;

import com.jallevan.Quantofa.Models.Comment;

public class Post {

    private Comment post;
    /**
     * Stays 0 until setPostType is called, and 0 matches no TYPE_ constant. Nothing here checks
     * that a value lies in 1–6.
     */
    private int postType;

    public static final int TYPE_FREE_COMMENT = 1;
    public static final int TYPE_ACTION = 2;
    public static final int TYPE_NEWS = 3;
    public static final int TYPE_SERVICE = 4;
    public static final int TYPE_AD = 5;
    public static final int TYPE_EMPTY = 6;

    public void setPostType(int type) {
        this.postType = type;
    }

    public int getPostType() {
        return postType;
    }

    public Comment getPost() {
        return post;
    }

    public void setPost(Comment post) {
        this.post = post;
    }
}
