/*
 * Serializable model of one match, built from a JSON object whose teams and scores sit in nested
 * objects: teams.local, teams.visitor and scores. Activity builds one from a comment's info.match,
 * and TeamFeed builds one from its match key. Almost every key is required, and numbers arrive as
 * strings. Parsing stops at the first failure, prints the stack trace and returns false, leaving
 * earlier fields set.
 */
package com.jallevan.Quantofa.Models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Every field is a primitive, String or Boolean, so instances serialize without extra handling.
 */
public class Match implements Serializable {
    private int matchDay;
    private int fixture;
    private long idEdition;
    private String status;
    private long id;
    private long visitorTeamID;
    private String visitorTeamName;
    private long localTeamID;
    private String localTeamName;
    private int visitorScore;
    private int localScore;
    private String season;
    /**
     * Stays null when the JSON has no has_suggestions key.
     */
    private Boolean hasSuggestions;
    private String eventDate;
    private String matchTime;
    private Boolean canEditResult;
    private Boolean isPostponed;
    private String competition;

    public int getMatchDay() {
        return matchDay;
    }

    public void setMatchDay(int matchDay) {
        this.matchDay = matchDay;
    }

    public int getFixture() {
        return fixture;
    }

    public void setFixture(int fixture) {
        this.fixture = fixture;
    }

    public long getIdEdition() {
        return idEdition;
    }

    public void setIdEdition(long idEdition) {
        this.idEdition = idEdition;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getVisitorTeamID() {
        return visitorTeamID;
    }

    public void setVisitorTeamID(long visitorTeamID) {
        this.visitorTeamID = visitorTeamID;
    }

    public String getVisitorTeamName() {
        return visitorTeamName;
    }

    public void setVisitorTeamName(String visitorTeamName) {
        this.visitorTeamName = visitorTeamName;
    }

    public long getLocalTeamID() {
        return localTeamID;
    }

    public void setLocalTeamID(long localTeamID) {
        this.localTeamID = localTeamID;
    }

    public String getLocalTeamName() {
        return localTeamName;
    }

    public void setLocalTeamName(String localTeamName) {
        this.localTeamName = localTeamName;
    }

    public int getVisitorScore() {
        return visitorScore;
    }

    public void setVisitorScore(int visitorScore) {
        this.visitorScore = visitorScore;
    }

    public int getLocalScore() {
        return localScore;
    }

    public void setLocalScore(int localScore) {
        this.localScore = localScore;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public Boolean getHasSuggestions() {
        return hasSuggestions;
    }

    public void setHasSuggestions(Boolean hasSuggestions) {
        this.hasSuggestions = hasSuggestions;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getMatchTime() {
        return matchTime;
    }

    public void setMatchTime(String matchTime) {
        this.matchTime = matchTime;
    }

    public Boolean getCanEditResult() {
        return canEditResult;
    }

    public void setCanEditResult(Boolean canEditResult) {
        this.canEditResult = canEditResult;
    }

    public Boolean getPostponed() {
        return isPostponed;
    }

    public void setPostponed(Boolean postponed) {
        isPostponed = postponed;
    }

    public String getCompetition() {
        return competition;
    }

    public void setCompetition(String competition) {
        this.competition = competition;
    }

    /**
     * Returns true only after all required keys have parsed. A false result means some fields may
     * hold values from this JSON and the rest their previous values.
     */
    public Boolean buildMatchFromJSON(JSONObject match) {
        try {
            // match_day and fixture are parsed from strings to ints, e.g. "5" gives 5.
            this.setMatchDay(Integer.valueOf(match.getString("match_day")));
            this.setFixture(Integer.valueOf(match.getString("fixture")));
            this.setIdEdition(Long.valueOf(match.getString("id_edition")));
            this.setStatus(match.getString("status"));
            this.setId(Long.valueOf(match.getString("id")));
            // For {"teams":{"visitor":{"id":"15","name":"X"}}} this stores 15 and X; the local
            // team below uses the same shape under teams.local.
            this.setVisitorTeamID(Long.valueOf(match.getJSONObject("teams").getJSONObject("visitor").getString("id")));
            this.setVisitorTeamName(match.getJSONObject("teams").getJSONObject("visitor").getString("name"));
            this.setLocalTeamID(Long.valueOf(match.getJSONObject("teams").getJSONObject("local").getString("id")));
            this.setLocalTeamName(match.getJSONObject("teams").getJSONObject("local").getString("name"));
            // Scores sit under scores.visitor and scores.local as strings, e.g. "2" gives 2; an
            // empty string throws NumberFormatException and ends the build.
            this.setVisitorScore(Integer.valueOf(match.getJSONObject("scores").getString("visitor")));
            this.setLocalScore(Integer.valueOf(match.getJSONObject("scores").getString("local")));
            this.setSeason(match.getString("season"));

            // has_suggestions is the only optional key; when it is absent, the field keeps its
            // prior value.
            if (match.has("has_suggestions"))
                this.setHasSuggestions(match.getBoolean("has_suggestions"));

            this.setEventDate(match.getString("event_date"));
            this.setMatchTime(match.getString("match_time"));
            this.setCanEditResult(match.getBoolean("can_edit_result"));

            // Only the string "0" gives false; "1", "" or any other text gives true.
            if (match.getString("is_postponed").equals("0"))
                this.setPostponed(false);
            else
                this.setPostponed(true);

            // competition is read last, so a missing key fails only after every other field is
            // set.
            this.setCompetition(match.getString("competition"));

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
