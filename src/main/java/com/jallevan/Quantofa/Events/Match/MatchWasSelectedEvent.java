/*
 * Carries the long ID of a selected match, fixed at construction.
 */
package com.jallevan.Quantofa.Events.Match;

public class MatchWasSelectedEvent {

    private long matchID;

    public long getMatchID() {
        return matchID;
    }

    public MatchWasSelectedEvent(long matchID) {
        this.matchID = matchID;
    }

}
