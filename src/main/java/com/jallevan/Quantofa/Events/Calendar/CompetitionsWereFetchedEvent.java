package com.jallevan.Quantofa.Events.Calendar;

import com.jallevan.Quantofa.Models.Competition;

import java.util.List;

/*
Invia un evento che contiene le competizioni.

Parametri:

- success.
- competitions.
 */
public class CompetitionsWereFetchedEvent {

    private Boolean success;
    private List<Competition> competitions;

    public Boolean getSuccess() {return success;}

    public List<Competition> getCompetitions() {return competitions;}

    /**
     * The competitions are stored by reference, and nothing checks them for null.
     */
    public CompetitionsWereFetchedEvent(Boolean success, List<Competition> competitions) {
        this.success = success;
        this.competitions = competitions;
    }
}
