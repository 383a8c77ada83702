/*
 * Turns one activity JSON object into this model, with the "verb" string choosing which nested
 * models get built. News verbs wrap the "info" object in a News tagged with a numeric type and the
 * actor. Comment verbs either just flag a welcome post or build both a Comment and the Match it
 * refers to from "info". Verb and time are set first, so they stay filled even when a later step
 * throws.
 */
package com.jallevan.Quantofa.Models;

import org.json.JSONObject;

public class Activity {
    private String verb;

    private Comment comment;
    /**
     * These three flags are only ever set to true by buildActivityFromJSON, never to false, so a
     * verb other than the matching one leaves them null.
     */
    private Boolean isSystemNews;
    private Boolean isFeaturedNews;
    private Boolean isWelcomePost;
    private Boolean isGoal;
    private Match match;
    private News news;
    private String time;


    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVerb() {
        return verb;
    }

    public void setVerb(String verb) {
        this.verb = verb;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public Boolean getSystemNews() {
        return isSystemNews;
    }

    public void setSystemNews(Boolean systemNews) {
        isSystemNews = systemNews;
    }

    public Boolean getFeaturedNews() {
        return isFeaturedNews;
    }

    public void setFeaturedNews(Boolean featuredNews) {
        isFeaturedNews = featuredNews;
    }

    public Boolean getWelcomePost() {
        return isWelcomePost;
    }

    public void setWelcomePost(Boolean welcomePost) {
        isWelcomePost = welcomePost;
    }

    public Boolean getGoal() {
        return isGoal;
    }

    public void setGoal(Boolean goal) {
        isGoal = goal;
    }

    public Match getMatch() {
        return match;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    public News getNews() {
        return news;
    }

    public void setNews(News news) {
        this.news = news;
    }

    /**
     * Returns true once every step for the verb has run, and false if any lookup or parse throws;
     * the exception is printed, and fields assigned before it keep their values.
     */
    public Boolean buildActivityFromJSON(JSONObject activity) {
        try {
            setVerb(activity.getString("verb"));
            setTime(activity.getString("time"));

            // Verbs other than the three cases fall to the default branch, which leaves only verb
            // and time set and still returns true.
            switch (activity.getString("verb")) {
                case "system_news":
                    setSystemNews(true);

                    News systemNews = new News();
                    // Type 1 tags system news here and type 2 tags featured news below; both read
                    // the same "actor" and "info" keys.
                    systemNews.setType(1);
                    systemNews.setActor(activity.getString("actor"));
                    systemNews.buildNewsFromJSON(activity.getJSONObject("info"));

                    this.setNews(systemNews);
                    break;
                case "featured_news":
                    setFeaturedNews(true);

                    News featuredNews = new News();
                    featuredNews.setType(2);
                    featuredNews.setActor(activity.getString("actor"));
                    featuredNews.buildNewsFromJSON(activity.getJSONObject("info"));

                    this.setNews(featuredNews);
                    break;
                case "comment":
                    JSONObject info = activity.getJSONObject("info");

                    // A welcome comment only sets the flag; no Comment or Match is built, so both
                    // stay null.
                    if (info.has("welcome")) {
                        setWelcomePost(true);
                    } else {
                        // The match id is the part of the object after the last underscore
                        String matchID = activity.getString("object");
                        // For an object of "match_1234", lastIndexOf gives 5 and substring(6)
                        // yields "1234". Without an underscore, lastIndexOf returns -1 and the
                        // whole string is kept, which Long.valueOf below must then parse or throw.
                        matchID = matchID.substring(matchID.lastIndexOf("_") + 1);

                        Comment comment = new Comment();
                        comment.buildCommentFromJSON(activity.getJSONObject("info"));
                        comment.setMatchID(Long.valueOf(matchID));
                        this.setComment(comment);

                        Match match = new Match();
                        match.buildMatchFromJSON(activity.getJSONObject("info").getJSONObject("match"));
                        this.setMatch(match);
                    }
                    break;
                default: break;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
