/*
 * Flat model of one fixture as listed for a competition: round, clubs, scores, date, time, status
 * and edit permissions. buildCompetitionFromJSON treats every key as required and reads most
 * numbers as strings, parsing them with Integer.valueOf or Long.valueOf. It sets fields in key
 * order and stops at the first failure, so a false result can leave the object partly filled.
 */
package com.jallevan.Quantofa.Models;

import org.json.JSONObject;

public class Competition {
    private int matchNumber;
    private String matchDay;
    private int localScore;
    private String typeAndNumber;
    private String status;
    private String matchDate;
    private long idClubVisitor;
    private long idClubLocal;
    private Boolean editable;
    private int visitorScore;
    private long id;
    private String visitorClub;
    private String eventDate;
    private String localClub;
    private String matchTime;
    private Boolean canEditResult;
    private Boolean isPostponed;
    /**
     * Not read by buildCompetitionFromJSON; it keeps 0 unless setIdEdition is called.
     */
    private long idEdition;

    public long getIdEdition() {
        return idEdition;
    }

    public void setIdEdition(long idEdition) {
        this.idEdition = idEdition;
    }

    public int getMatchNumber() {
        return matchNumber;
    }

    public void setMatchNumber(int matchNumber) {
        this.matchNumber = matchNumber;
    }

    public String getMatchDay() {
        return matchDay;
    }

    public void setMatchDay(String matchDay) {
        this.matchDay = matchDay;
    }

    public int getLocalScore() {
        return localScore;
    }

    public void setLocalScore(int localScore) {
        this.localScore = localScore;
    }

    public String getTypeAndNumber() {
        return typeAndNumber;
    }

    public void setTypeAndNumber(String typeAndNumber) {
        this.typeAndNumber = typeAndNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMatchDate() {
        return matchDate;
    }

    public void setMatchDate(String matchDate) {
        this.matchDate = matchDate;
    }

    public long getIdClubVisitor() {
        return idClubVisitor;
    }

    public void setIdClubVisitor(long idClubVisitor) {
        this.idClubVisitor = idClubVisitor;
    }

    public long getIdClubLocal() {
        return idClubLocal;
    }

    public void setIdClubLocal(long idClubLocal) {
        this.idClubLocal = idClubLocal;
    }

    public Boolean getEditable() {
        return editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public int getVisitorScore() {
        return visitorScore;
    }

    public void setVisitorScore(int visitorScore) {
        this.visitorScore = visitorScore;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getVisitorClub() {
        return visitorClub;
    }

    public void setVisitorClub(String visitorClub) {
        this.visitorClub = visitorClub;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getLocalClub() {
        return localClub;
    }

    public void setLocalClub(String localClub) {
        this.localClub = localClub;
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

    /**
     * Returns true only when all seventeen keys are present and parse. Any exception returns false
     * without being printed or logged, so callers get no detail about which key failed.
     */
    public Boolean buildCompetitionFromJSON(JSONObject competition) {
        try {
            // Numeric values come as strings, e.g. "12" becomes 12; an empty or non-numeric string
            // throws NumberFormatException and ends the build.
            this.setMatchNumber(Integer.valueOf(competition.getString("match_number")));
            // match_day stays a string here, while Match parses its own match_day to an int.
            this.setMatchDay(competition.getString("match_day"));
            this.setLocalScore(Integer.valueOf(competition.getString("local_score")));
            this.setTypeAndNumber(competition.getString("type_and_number"));
            this.setStatus(competition.getString("status"));
            this.setMatchDate(competition.getString("match_date"));
            this.setIdClubVisitor(Long.valueOf(competition.getString("id_club_visitor")));
            this.setIdClubLocal(Long.valueOf(competition.getString("id_club_local")));
            // editable and can_edit_result are read with getBoolean, which accepts a JSON boolean
            // or the strings "true"/"false" in any case and throws on anything else.
            this.setEditable(competition.getBoolean("editable"));
            this.setVisitorScore(Integer.valueOf(competition.getString("visitor_score")));
            // The fixture's own id also arrives as a string and is parsed to a long.
            this.setId(Long.valueOf(competition.getString("id")));
            this.setVisitorClub(competition.getString("visitor_club"));
            this.setEventDate(competition.getString("event_date"));
            this.setLocalClub(competition.getString("local_club"));
            this.setMatchTime(competition.getString("match_time"));
            this.setCanEditResult(competition.getBoolean("can_edit_result"));

            // Only the exact string "1" counts as postponed; "0", "" or "2" all give false.
            if (competition.getString("is_postponed").equals("1"))
                this.setPostponed(true);
            else
                this.setPostponed(false);

            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
