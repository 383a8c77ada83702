/*
 * Reports a favorite-teams download with a success flag and the list of teams.
 */
package com.jallevan.Quantofa.Events.Favorites;

import com.jallevan.Quantofa.Models.Team;

import java.util.List;

public class FavoriteTeamsWereDownloadedEvent {

    private Boolean success;
    private List<Team> teamsList;

    public FavoriteTeamsWereDownloadedEvent(Boolean success, List<Team> teams){
        this.success = success;
        this.teamsList = teams;
    }

    public Boolean getSuccess(){
        return success;
    }

    /**
     * False when the list is null or empty, so callers can test it before calling getTeamsList.
     */
    public Boolean hasTeams(){
        return !(teamsList == null || teamsList.size() == 0);
    }

    public List<Team> getTeamsList(){
        return teamsList;
    }


}
