package com.jallevan.Quantofa.Models;

import org.json.JSONObject;

/**
 * Team view bundle holding the team, its ranking, a second ranking from ranking_other, and one
 * match.
 */
public class TeamFeed {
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
     * The sub-builders return false rather than throw. Only a missing ranking, ranking_other or
     * match object throws here, which returns false. Fields are assigned only after all parsing,
     * so a throw leaves them unchanged.
     */
    public Boolean buildTeamFeedFromJSON(JSONObject feed) {
        try {
            Team team = new Team();
            team.buildTeamFromJSON(feed);

            Ranking ranking = new Ranking();
            ranking.buildRankingFromJSON(feed.getJSONObject("ranking"));

            Ranking ranking_other = new Ranking();
            ranking_other.buildRankingFromJSON(feed.getJSONObject("ranking_other"));

            Match match = new Match();
            match.buildMatchFromJSON(feed.getJSONObject("match"));

            this.team = team;
            this.ranking = ranking;
            this.rankingOther = ranking_other;
            this.match = match;

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
