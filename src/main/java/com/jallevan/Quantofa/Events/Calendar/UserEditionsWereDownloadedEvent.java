package com.jallevan.Quantofa.Events.Calendar;

import com.jallevan.Quantofa.Models.Edition;

import java.util.List;

/*
Invia una lista contenente le edizioni dell'utente.

Parametri:

- success.
- editions.
 */
public class UserEditionsWereDownloadedEvent {

    /**
     * Package-private, so classes in this package can also write these
     * fields directly.
     */
    Boolean success;
    List<Edition> editions;

    public Boolean getSuccess() {
        return success;
    }

    public List<Edition> getEditions() {return editions;}

    /**
     * The editions are stored without a copy.
     */
    public UserEditionsWereDownloadedEvent(Boolean success, List<Edition> editions) {
        this.success = success;
        this.editions = editions;
    }

}
