package com.jallevan.Quantofa.Events;

import com.jallevan.Quantofa.Models.Ranking;

import java.util.List;

/*
Invia un evento utilizzato per trasmettere la classifica punti degli utenti.

Parametri:

- success.
- rankings.
 */
public class PointStandingsWereFetchedEvent {

    private Boolean success;
    private List<Ranking> rankings;

    public List<Ranking> getRankings() {
        return rankings;
    }

    public Boolean getSuccess() {
        return success;
    }

    /**
     * Stored as given. Nothing here ties a non-null rankings list to success being true.
     */
    public PointStandingsWereFetchedEvent(Boolean success, List<Ranking> rankings) {
        this.success = success;
        this.rankings = rankings;
    }

}
