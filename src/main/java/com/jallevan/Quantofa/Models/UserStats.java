/*
 * Fills a user's statistics from a JSONObject whose values arrive as strings, parsing each numeric
 * one through buildUserStatsFromJSON. The getters and setters only hold the results.
 */
package com.jallevan.Quantofa.Models;

import org.json.JSONObject;

public class UserStats {

    private String username;
    private long numberSuggestion;
    private int yellowCards;
    private long numberComment;
    private int stars;
    private int rankingPosition;
    private String ranking;
    private long numberShare;
    private long numberLike;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getNumberSuggestion() {
        return numberSuggestion;
    }

    public void setNumberSuggestion(long numberSuggestion) {
        this.numberSuggestion = numberSuggestion;
    }

    public int getYellowCards() {
        return yellowCards;
    }

    public void setYellowCards(int yellowCards) {
        this.yellowCards = yellowCards;
    }

    public long getNumberComment() {
        return numberComment;
    }

    public void setNumberComment(long numberComment) {
        this.numberComment = numberComment;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public int getRankingPosition() {
        return rankingPosition;
    }

    public void setRankingPosition(int rankingPosition) {
        this.rankingPosition = rankingPosition;
    }

    public String getRanking() {
        return ranking;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public long getNumberShare() {
        return numberShare;
    }

    public void setNumberShare(long numberShare) {
        this.numberShare = numberShare;
    }

    public long getNumberLike() {
        return numberLike;
    }

    public void setNumberLike(long numberLike) {
        this.numberLike = numberLike;
    }

    /**
     * All nine keys are required, and each numeric value is read as a string, then parsed with
     * Long.valueOf or Integer.valueOf. A missing key or unparseable text, such as "stars": "",
     * throws, and the catch turns that into false. Fields set in earlier steps, here username
     * through numberComment, keep their new values.
     */
    public Boolean buildUserStatsFromJSON(JSONObject userStats) {

        Boolean success = true;

        try {
            setUsername(userStats.getString("username"));
            setNumberSuggestion(Long.valueOf(userStats.getString("number_suggestion")));
            setYellowCards(Integer.valueOf(userStats.getString("yellow_cards")));
            setNumberComment(Long.valueOf(userStats.getString("number_comment")));
            setStars(Integer.valueOf(userStats.getString("stars")));
            // Parsed as an int, so a position outside the int range fails the whole build.
            setRankingPosition(Integer.valueOf(userStats.getString("ranking_position")));
            setRanking(userStats.getString("ranking"));
            setNumberShare(Long.valueOf(userStats.getString("number_share")));
            setNumberLike(Long.valueOf(userStats.getString("number_like")));
        } catch (Exception exception) {
            success = false;
        }

        return success;
    }
}
