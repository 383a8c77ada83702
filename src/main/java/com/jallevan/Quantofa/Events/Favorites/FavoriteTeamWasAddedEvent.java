/*
 * Reports adding a favorite team with a success flag and the team.
 */
package com.jallevan.Quantofa.Events.Favorites;

import com.jallevan.Quantofa.Models.Team;

public class FavoriteTeamWasAddedEvent {

    /**
     * Package-private, so classes in this package can also access these fields directly.
     */
    Boolean success;
    Team team;

    public Boolean getSuccess() {
        return success;
    }

    public Team getTeam() {
        return team;
    }

    public FavoriteTeamWasAddedEvent(Boolean success, Team team) {
        this.success = success;
        this.team = team;
    }

}
