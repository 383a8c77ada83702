/*
 * Reports a match download: a success flag and the downloaded match, both set by the constructor
 * and read through getters.
 */
package com.jallevan.Quantofa.Events.Match;

import com.jallevan.Quantofa.Models.Match;

public class MatchWasDownloadedEvent {

    private Boolean success;
    private Match match;

    public Boolean getSuccess() {
        return success;
    }

    public Match getMatch() {
        return match;
    }

    public MatchWasDownloadedEvent(Boolean success, Match match) {
        this.success = success;
        this.match = match;
    }

}
