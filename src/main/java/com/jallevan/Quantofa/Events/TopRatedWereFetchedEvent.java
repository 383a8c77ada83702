package com.jallevan.Quantofa.Events;

import com.jallevan.Quantofa.Models.User;

import java.util.List;

/*
Invia un evento che contiene la classifica degli utenti con il miglior rating.

Parametri:

- success.
- topRatedList.
 */
public class TopRatedWereFetchedEvent {

    private Boolean success;
    private List<User> topRatedList;

    public Boolean getSuccess() {
        return success;
    }

    public List<User> getTopRatedList() { return topRatedList; }

    /**
     * The list is kept by reference, not copied, and nothing checks it against success.
     */
    public TopRatedWereFetchedEvent(Boolean success, List<User> topRatedList) {
        this.success = success;
        this.topRatedList = topRatedList;
    }

}
