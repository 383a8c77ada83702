/*
 * Holds a team search result: the success flag, the teams found and the search term that produced
 * them.
 */
package com.jallevan.Quantofa.Events.Favorites;

import com.jallevan.Quantofa.Models.Team;

import java.util.List;

public class FavoriteTeamSearchResultEvent {

    private Boolean success;
    private List<Team> teams;
    private String searchTerm;

    public Boolean getSuccess() {
        return success;
    }

    /**
     * Each field has a setter as well as the constructor, so the event is mutable and any holder
     * of a reference sees changes made through these.
     */
    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public List<Team> getTeams() {
        return teams;
    }

    public void setTeams(List<Team> teams) {
        this.teams = teams;
    }

    public FavoriteTeamSearchResultEvent(Boolean success, List<Team> teams, String searchTerm) {
        this.success = success;
        this.teams = teams;
        this.searchTerm = searchTerm;
    }

}
