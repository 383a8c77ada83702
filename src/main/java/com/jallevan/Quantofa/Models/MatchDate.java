package com.jallevan.Quantofa.Models;

import org.json.JSONObject;

/**
 * A match day of one leg: its number within the leg, its date ("dd/MM/yyyy") and the leg, "A"
 * for the first leg and "R" for the return leg.
 */
public class MatchDate {
    private int number;
    private String date;
    private String type;

    public int getNumber() {
        return number;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public Boolean buildMatchDateFromJSON(JSONObject matchDate, String type) {
        try {
            this.type = type;
            number = Integer.valueOf(matchDate.getString("match_day"));
            date = matchDate.getString("date");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
