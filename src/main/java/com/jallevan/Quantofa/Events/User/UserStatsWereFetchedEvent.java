/*
 * Reports a user-stats fetch: a success flag and the fetched stats, both set by the constructor
 * and read through getters.
 */
package com.jallevan.Quantofa.Events.User;

import com.jallevan.Quantofa.Models.UserStats;

public class UserStatsWereFetchedEvent {

    private Boolean success;
    private UserStats stats;


    public Boolean getSuccess() {
        return success;
    }

    public UserStats getStats() {
        return stats;
    }

    public UserStatsWereFetchedEvent(Boolean success, UserStats stats) {
        this.success = success;
        this.stats = stats;
    }

}
