/*
 * Carries the position of the favorite team whose deletion is requested, fixed at construction.
 */
package com.jallevan.Quantofa.Events.Favorites;

public class FavoriteTeamDeletionWasRequestedEvent {

    private int position;

    public FavoriteTeamDeletionWasRequestedEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

}
