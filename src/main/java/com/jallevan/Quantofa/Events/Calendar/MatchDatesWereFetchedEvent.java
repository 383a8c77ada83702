package com.jallevan.Quantofa.Events.Calendar;

import com.jallevan.Quantofa.Models.MatchDate;

import java.util.List;

/*
Invia un evento che contiene le giornate di andata e di ritorno delle competizioni, insieme alla data corrente.

Parametri:

- success.
- firstMatchDates.
- returnMatchDates.
- currentDate.
 */
public class MatchDatesWereFetchedEvent {

    private Boolean success;
    private List<MatchDate> firstMatchDates;
    private List<MatchDate> returnMatchDates;
    /**
     * Kept as an unparsed String, so its format is whatever the sender supplies.
     */
    private String currentDate;

    public Boolean getSuccess() {return success;}

    public List<MatchDate> getFirstMatchDates() {return firstMatchDates;}

    public List<MatchDate> getReturnMatchDates() {return returnMatchDates;}

    public String getCurrentDate() {return currentDate;}

    /**
     * firstMatches and returnMatches are stored as firstMatchDates and returnMatchDates, both by
     * reference.
     */
    public MatchDatesWereFetchedEvent(Boolean success, List<MatchDate> firstMatches, List<MatchDate> returnMatches, String currentDate) {
        this.success = success;
        this.firstMatchDates = firstMatches;
        this.returnMatchDates = returnMatches;
        this.currentDate = currentDate;
    }
}
