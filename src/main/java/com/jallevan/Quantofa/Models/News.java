package com.jallevan.Quantofa.Models;

import org.json.JSONObject;

/**
 * A news item of the feed: type 1 is system news, type 2 featured news. Values are read as
 * strings, so a JSON null arrives as "null", which the feed treats as absent.
 */
public class News {
    private int type;
    private String actor;
    private String issuer;
    private String createdAt;
    private String title;
    private String content;
    private String imageUrl;
    private String newsUrl;

    public void setType(int type) {
        this.type = type;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public Boolean buildNewsFromJSON(JSONObject news) {
        try {
            issuer = news.getString("issuer");
            createdAt = news.getString("created_at");
            title = news.getString("title");
            content = news.getString("content");
            imageUrl = news.getString("image_url");
            newsUrl = news.getString("news_url");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
