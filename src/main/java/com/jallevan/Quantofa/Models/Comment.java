package com.jallevan.Quantofa.Models;

import org.json.JSONObject;

/**
 * A comment on a match: a free comment (action and category 0, with a message and perhaps a
 * photo) or an action of a category, such as a goal or a substitution. "liked" is for the user
 * who asked.
 */
public class Comment {
    private long id;
    private long matchID;
    private User user;
    private int actionID;
    private int categoryID;
    private String categoryName;
    private String actionName;
    private String message;
    private int commentedForTeam;
    private String date;
    private int numberLike;
    private Boolean liked;
    private Photo photo;
    private CommentMeta metaFiltered;
    private String localTeamName;
    private String visitorTeamName;

    /**
     * A comment's photo, by the URL of its medium size.
     */
    public static class Photo {
        private String mediumURL;

        public String getMediumURL() {
            return mediumURL;
        }
    }

    public long getId() {
        return id;
    }

    public void setMatchID(long matchID) {
        this.matchID = matchID;
    }

    public User getUser() {
        return user;
    }

    public int getActionID() {
        return actionID;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getActionName() {
        return actionName;
    }

    public String getMessage() {
        return message;
    }

    public int getCommentedForTeam() {
        return commentedForTeam;
    }

    public String getDate() {
        return date;
    }

    public int getNumberLike() {
        return numberLike;
    }

    public void setNumberLike(int numberLike) {
        this.numberLike = numberLike;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public Photo getPhoto() {
        return photo;
    }

    public CommentMeta getMetaFiltered() {
        return metaFiltered;
    }

    public String getLocalTeamName() {
        return localTeamName;
    }

    public String getVisitorTeamName() {
        return visitorTeamName;
    }

    /**
     * Returns false when a key is missing or a value fails to parse; fields read before the
     * failure keep their new values.
     */
    public Boolean buildCommentFromJSON(JSONObject comment) {
        try {
            id = comment.getLong("id");
            user = new User();
            user.buildUserFromJSON(comment.getJSONObject("user"));
            actionID = comment.getInt("id_action");
            categoryID = comment.getInt("id_category");
            categoryName = comment.getString("category_name");
            actionName = comment.getString("action_name");
            message = comment.getString("message");
            commentedForTeam = comment.getInt("commented_for_team");
            date = comment.getString("date");
            numberLike = comment.getInt("number_like");
            liked = comment.getBoolean("liked");

            photo = null;
            if (!comment.isNull("photo")) {
                photo = new Photo();
                photo.mediumURL = comment.getJSONObject("photo").getString("medium");
            }

            metaFiltered = new CommentMeta();
            metaFiltered.buildCommentMetaFromJSON(comment.getJSONObject("meta_filtered"));

            localTeamName = comment.getString("local_team_name");
            visitorTeamName = comment.getString("visitor_team_name");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
