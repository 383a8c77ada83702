/*
 * Reports deleting a favorite team: a success flag and the affected team, both fixed by the
 * constructor and read through getters.
 */
package com.jallevan.Quantofa.Events.Favorites;

import com.jallevan.Quantofa.Models.Team;

public class FavoriteTeamWasDeletedEvent {

    private Boolean success;
    private Team team;

    public Boolean getSuccess() {
        return success;
    }

    public Team getTeam() {
        return team;
    }

    public FavoriteTeamWasDeletedEvent(Boolean success, Team team) {
        this.success = success;
        this.team = team;
    }

}
