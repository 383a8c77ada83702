/*
 * Carries one batch of comments for a match, together with the match itself, a success flag and
 * the total page count, all set once in the constructor.
 */
package com.jallevan.Quantofa.Events;

import com.jallevan.Quantofa.Models.Comment;
import com.jallevan.Quantofa.Models.Match;

import java.util.List;

/*
Invia un evento contenente i commenti relativi ad una determinata partita.

Parametri:

- success.
- comments.
- match.
- totalPages.
 */
public class MatchCommentsWereDownloadedEvent {

    private Boolean success;
    private List<Comment> comments;
    private Match match;
    private int totalPages;

    public Boolean getSuccess() {
        return success;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public Match getMatch() {
        return match;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * The comment list and the match are stored by reference, and nothing checks them for null.
     */
    public MatchCommentsWereDownloadedEvent(Boolean success, List<Comment> comments, Match match, int totalPages) {
        this.success = success;
        this.comments = comments;
        this.match = match;
        this.totalPages = totalPages;
    }

}
