package com.jallevan.Quantofa.Models;

import org.json.JSONObject;

/**
 * One action of a comment category, e.g. a kind of goal, as offered by the server.
 */
public class CommentAction {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Boolean buildCommentActionFromJSON(JSONObject action) {
        try {
            id = action.getInt("id");
            name = action.getString("name");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
