/*
 * Carries a success flag and a list of filtered competitions; both are set in the constructor and
 * read through getters.
 */
package com.jallevan.Quantofa.Events.Calendar;

import com.jallevan.Quantofa.Models.Competition;

import java.util.List;

/*
Invia un evento che contiene le competizioni filtrate.

Parametri:

- success.
- competitions.
 */
public class FilteredCompetitionsWereFetchedEvent {

    private Boolean success;
    private List<Competition> competitions;

    public Boolean getSuccess() {
        return success;
    }

    public List<Competition> getCompetitions() {
        return competitions;
    }

    /**
     * Stores the list by reference, so later changes to it show through getCompetitions.
     */
    public FilteredCompetitionsWereFetchedEvent(Boolean success, List<Competition> competitions) {
        this.success = success;
        this.competitions = competitions;
    }
}
