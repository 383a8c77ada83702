/*
 * Reports one download of a user's comments: a success flag, the comment list and a lastPage
 * number, all fixed by the constructor and read through getters.
 */
package com.jallevan.Quantofa.Events.User;

import com.jallevan.Quantofa.Models.Comment;

import java.util.List;

public class UserCommentsWereDownloadedEvent {

    private Boolean success;
    private List<Comment> comments;
    private int lastPage;

    public Boolean getSuccess() {
        return success;
    }

    public int getLastPage() {
        return lastPage;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public UserCommentsWereDownloadedEvent(Boolean success, List<Comment> comments, int lastPage) {
        this.success = success;
        this.comments = comments;
        this.lastPage = lastPage;
    }

}
