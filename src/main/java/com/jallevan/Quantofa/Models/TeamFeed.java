package com.jallevan.Quantofa.Models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Team view bundle holding the team, its ranking, a second ranking from ranking_other, and one
 * match.
 */
public class TeamFeed implements Serializable {
    private Team team;
    private Ranking ranking;
    private Ranking rankingOther;
    private Match match;

    public Team getTeam() {
        return team;
    }

    public Ranking getRankingOther() {
        return rankingOther;
    }

    public Match getMatch() {
        return match;
    }

    public Ranking getRanking() {
        return ranking;
    }

    /**
     * The sub-builders return false rather than throw, and a missing ranking, ranking_other or
     * match object throws here; either way this returns false. Fields are assigned only after all
     * parsing succeeded, so a failure leaves them unchanged.
     */
    public Boolean buildTeamFeedFromJSON(JSONObject feed) {
        try {
            Team team = new Team();
            boolean built = team.buildTeamFromJSON(feed);

            Ranking ranking = new Ranking();
            built &= ranking.buildRankingFromJSON(feed.getJSONObject("ranking"));

            Ranking rankingOther = new Ranking();
            built &= rankingOther.buildRankingFromJSON(feed.getJSONObject("ranking_other"));

            Match match = new Match();
            built &= match.buildMatchFromJSON(feed.getJSONObject("match"));

            if (!built)
                return false;

            this.team = team;
            this.ranking = ranking;
            this.rankingOther = rankingOther;
            this.match = match;

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
