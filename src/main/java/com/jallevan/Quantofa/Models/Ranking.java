/*
 * Serializable standings row for one team in an edition: position, points, games won, drawn, lost,
 * played and postponed, goals and penalty. buildRankingFromJSON reads each count from a string and
 * parses it. id_club, id_edition and team_name are optional, while every other key is required.
 * TeamFeed builds two of these, from its ranking and ranking_other objects.
 */
package com.jallevan.Quantofa.Models;

import org.json.JSONObject;

import java.io.Serializable;

public class Ranking implements Serializable {
    private int gamesWon;
    private int gamesPlayed;
    private int position;
    /**
     * gamesTotal and goalsScored are longs while the other counts are ints; goalsAgainst stays an
     * int.
     */
    private long gamesTotal;
    private long idClub;
    private long idEdition;
    private String teamName;
    private long goalsScored;
    private int gamesPostponed;
    private int gamesDraw;
    private String season;
    private int goalsAgainst;
    private int gamesLost;
    private int points;
    private int penalty;

    public int getGamesWon() {
        return gamesWon;
    }

    public void setGamesWon(int gamesWon) {
        this.gamesWon = gamesWon;
    }

    public int getGamesPlayed() {
        return gamesPlayed;
    }

    public void setGamesPlayed(int gamesPlayed) {
        this.gamesPlayed = gamesPlayed;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getGamesTotal() {
        return gamesTotal;
    }

    public long getIdClub() {
        return idClub;
    }

    public void setIdClub(long idClub) {
        this.idClub = idClub;
    }

    public long getIdEdition() {
        return idEdition;
    }

    public void setIdEdition(long idEdition) {
        this.idEdition = idEdition;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setGamesTotal(long gamesTotal) {
        this.gamesTotal = gamesTotal;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public int getGoalsAgainst() {
        return goalsAgainst;
    }

    public void setGoalsAgainst(int goalsAgainst) {
        this.goalsAgainst = goalsAgainst;
    }

    public int getGamesLost() {
        return gamesLost;
    }

    public void setGamesLost(int gamesLost) {
        this.gamesLost = gamesLost;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getPenalty() {
        return penalty;
    }

    public void setPenalty(int penalty) {
        this.penalty = penalty;
    }

    public long getGoalsScored() {
        return goalsScored;
    }

    public void setGoalsScored(long goalsScored) {
        this.goalsScored = goalsScored;
    }

    public int getGamesPostponed() {
        return gamesPostponed;
    }

    public void setGamesPostponed(int gamesPostponed) {
        this.gamesPostponed = gamesPostponed;
    }

    public int getGamesDraw() {
        return gamesDraw;
    }

    public void setGamesDraw(int gamesDraw) {
        this.gamesDraw = gamesDraw;
    }

    /**
     * Returns false on the first missing key or unparsable number without printing anything;
     * fields set before that point keep their new values.
     */
    public Boolean buildRankingFromJSON(JSONObject ranking) {
        try {
            this.setGamesWon(Integer.valueOf(ranking.getString("games_won")));
            this.setPosition(Integer.valueOf(ranking.getString("position")));
            // games_total is parsed as an int and then widened to long, so "38" gives 38L and text
            // beyond the int range throws.
            this.setGamesTotal(Integer.valueOf(ranking.getString("games_total")));

            // These three keys are checked with has(), so their absence does not fail the build;
            // the fields keep their current values, which on a fresh object are 0, 0 and null.
            if (ranking.has("id_club"))
                this.setIdClub(Long.valueOf(ranking.getString("id_club")));

            if (ranking.has("id_edition"))
                this.setIdEdition(Long.valueOf(ranking.getString("id_edition")));

            if (ranking.has("team_name"))
                this.setTeamName(ranking.getString("team_name"));

            // goals_scored is parsed straight to a long with Long.valueOf, e.g. "61" gives 61L.
            this.setGoalsScored(Long.valueOf(ranking.getString("goals_scored")));
            this.setGamesPostponed(Integer.valueOf(ranking.getString("games_postponed")));
            this.setGamesDraw(Integer.valueOf(ranking.getString("games_draw")));
            this.setGamesPlayed(Integer.valueOf(ranking.getString("games_played")));
            this.setSeason(ranking.getString("season"));
            this.setGoalsAgainst(Integer.valueOf(ranking.getString("goals_against")));
            this.setGamesLost(Integer.valueOf(ranking.getString("games_lost")));
            this.setPoints(Integer.valueOf(ranking.getString("points")));
            // penalty is the last required key; a missing one fails only after every other field
            // is set.
            this.setPenalty(Integer.valueOf(ranking.getString("penalty")));

            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
