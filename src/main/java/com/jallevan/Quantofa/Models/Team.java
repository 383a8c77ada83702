package com.jallevan.Quantofa.Models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A club in one edition (girone), as returned by the team search and the user's favourites. Two
 * teams are equal when both club and edition match.
 */
public class Team implements Serializable {
    private long idClub;
    private long idEdition;
    private String name;
    private String league;

    public long getIdClub() {
        return idClub;
    }

    public long getIdEdition() {
        return idEdition;
    }

    public String getName() {
        return name;
    }

    public String getLeague() {
        return league;
    }

    public Boolean buildTeamFromJSON(JSONObject team) {
        try {
            idClub = team.getLong("id_club");
            idEdition = team.getLong("id_edition");
            name = team.getString("name");
            league = team.getString("league");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Team))
            return false;
        Team team = (Team) other;
        return idClub == team.idClub && idEdition == team.idEdition;
    }

    @Override
    public int hashCode() {
        return (int) (31 * idClub + idEdition);
    }
}
