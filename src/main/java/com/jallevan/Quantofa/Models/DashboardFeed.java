/*
 * Wraps one dashboard feed group: its verb, its activity count and an Activity parsed from the
 * first entry of its "activities" array.
 */
package com.jallevan.Quantofa.Models;

import org.json.JSONObject;

public class DashboardFeed {
    private String verb;
    private int activityCount;
    private Activity activity;

    public String getVerb() {
        return verb;
    }

    public void setVerb(String verb) {
        this.verb = verb;
    }

    public int getActivityCount() {
        return activityCount;
    }

    public void setActivityCount(int activityCount) {
        this.activityCount = activityCount;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Boolean buildDashboardFeedFromJSON(JSONObject feed) {
        try {
            this.setVerb(feed.getString("verb"));
            this.setActivityCount(Integer.valueOf(feed.getString("activity_count")));

            Activity activity = new Activity();
            // Only index 0 is parsed, and an empty array throws and returns false. Activity's
            // boolean result is not checked, so this still returns true when that parse reports
            // failure.
            activity.buildActivityFromJSON((JSONObject) feed.getJSONArray("activities").get(0));
            this.setActivity(activity);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
