/*
 * Turns a user JSONObject into typed fields through buildUserFromJSON and keeps that object's text
 * so that jsonString can hand it back. The build must run first, because it sets the id, the
 * stored text and the defaults that isFacebookUser and the patching setters rely on. After that,
 * setFreeCommentEnabled, setIdProvince, setUsername and setAvatarURL each update both their field
 * and the stored text, reparsing and reserialising the text on every call. toJSONString renders
 * from the fields alone.
 */
package com.jallevan.Quantofa.Models;

import org.json.JSONObject;

/**
 * Holds a parsed user plus the JSON text it came from. Only four setters also patch that text, so
 * other setters leave it out of step.
 */
public class User {

    /**
     * Set only by buildUserFromJSON, since there is no setter, so it stays 0 until a build gets
     * past its first read.
     */
    private int id;
    private String facebookID;
    private String email;
    private String firstName;
    private String lastName;
    private String username;
    private String avatarURL;
    /**
     * Raw JSON from the last buildUserFromJSON call, patched by setFreeCommentEnabled,
     * setIdProvince, setUsername and setAvatarURL. Null until a build runs.
     */
    private String json;
    private int idProvince;
    private String ranking;
    private long rankingPosition;
    private long numberLike;
    private long numberSuggestion;
    private long numberComment;
    private long numberShare;
    private int numberStars;
    private int yellowCards;
    /**
     * Boxed, so it is null until a build or a setter assigns it. A build that reaches this step
     * always leaves it true or false.
     */
    private Boolean freeCommentEnabled;
    private Boolean appWizardCompleted;

    public String getFacebookID() {
        return facebookID;
    }

    public long getNumberSuggestion() {
        return numberSuggestion;
    }

    public int getYellowCards() {
        return yellowCards;
    }

    public Boolean getFreeCommentEnabled() {
        return freeCommentEnabled;
    }

    public Boolean getAppWizardCompleted() {
        return appWizardCompleted;
    }

    public int getIdProvince() {
        return idProvince;
    }

    public long getRankingPosition() {
        return rankingPosition;
    }

    public long getNumberLike() {
        return numberLike;
    }

    public long getNumberComment() {
        return numberComment;
    }

    public long getNumberShare() {
        return numberShare;
    }

    public int getNumberStars() {
        return numberStars;
    }

    public String getRanking() {
        return ranking;
    }

    public void setFacebookID(String facebookID) {
        this.facebookID = facebookID;
    }

    public void setNumberSuggestion(long numberSuggestion) {
        this.numberSuggestion = numberSuggestion;
    }

    public void setYellowCards(int yellowCards) {
        this.yellowCards = yellowCards;
    }

    /**
     * Stores the flag as the string "1" or "0", the same form buildUserFromJSON compares against,
     * so rebuilding from jsonString() keeps the value. A null argument fails the unboxing inside
     * the try and is swallowed: the field becomes null and the stored text is left unchanged.
     * Likewise, if the stored text does not parse, only the field changes.
     */
    public void setFreeCommentEnabled(Boolean freeCommentEnabled) {
        this.freeCommentEnabled = freeCommentEnabled;
        try {
            JSONObject user = new JSONObject(json);
            user.put("free_comment_enabled", this.freeCommentEnabled ? "1" : "0");
            json = user.toString();
        } catch (Exception e) {
        }
    }

    public void setAppWizardCompleted(Boolean appWizardCompleted) {
        this.appWizardCompleted = appWizardCompleted;
    }

    /**
     * Writes id_province into the stored text as a number. If that text fails to parse, the error
     * is swallowed and only the field changes.
     */
    public void setIdProvince(int idProvince) {
        this.idProvince = idProvince;
        try {
            JSONObject user = new JSONObject(json);
            user.put("id_province", this.idProvince);
            json = user.toString();
        } catch (Exception e) {
        }
    }

    public void setRankingPosition(long rankingPosition) {
        this.rankingPosition = rankingPosition;
    }

    public void setNumberLike(long numberLike) {
        this.numberLike = numberLike;
    }

    public void setNumberComment(long numberComment) {
        this.numberComment = numberComment;
    }

    public void setNumberShare(long numberShare) {
        this.numberShare = numberShare;
    }

    public void setNumberStars(int numberStars) {
        this.numberStars = numberStars;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getId() {
        return id;
    }

    /**
     * Same patch pattern as setIdProvince, under the "username" key.
     */
    public void setUsername(String username)
    {
        this.username = username;
        try {
            JSONObject user = new JSONObject(json);
            user.put("username", this.username);
            json = user.toString();
        } catch (Exception e) {
        }
    }

    public String getUsername()
    {
        return this.username;
    }

    /**
     * Patches the "avatar" key, which is the key buildUserFromJSON reads avatarURL from, so a
     * rebuild from jsonString() keeps the new URL.
     */
    public void setAvatarURL(String avatarURL)
    {
        this.avatarURL = avatarURL;
        try {
            JSONObject user = new JSONObject(json);
            user.put("avatar", this.avatarURL);
            json = user.toString();
        } catch (Exception e) {
        }
    }

    public String getAvatarURL()
    {
        return this.avatarURL;
    }

    public String jsonString()
    {
        return this.json;
    }

    /**
     * Uses plain concatenation, so a missing part prints as "null": "Ana" and null give "Ana
     * null".
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    /**
     * Returns false if any step throws, without undoing earlier steps. Fields set before the
     * failing key keep their new values, and the rest keep their old ones. Keys read without a has
     * check are required: id, first_name, last_name, avatar, id_province, ranking_position and
     * ranking. A missing one throws and gives false.
     */
    public Boolean buildUserFromJSON(JSONObject user) {

        Boolean success = true;

        try {
            // Stored before any parsing so that the patching setters have text to work on. It is
            // kept even if a later step fails.
            json = user.toString();
            id = user.getInt("id");
            if (user.has("facebook_id") && !(user.getString("facebook_id").equals(""))) {
                setFacebookID(user.getString("facebook_id"));
            } else {
                setFacebookID("");
            }
            // There is no else branch, so without an "email" key the previous email stays.
            if (user.has("email")) {
                setEmail(user.getString("email"));
            }
            if (user.has("username")) {
                // Assigned directly rather than through setUsername, so the just-stored text is
                // not reparsed and rewritten. avatarURL, freeCommentEnabled and idProvince below
                // are assigned the same way.
                username = user.getString("username");
            } else {
                username = "";
            }

            setFirstName(user.getString("first_name"));
            setLastName(user.getString("last_name"));
            avatarURL = user.getString("avatar");

            // Optional counters follow one rule: a missing key or an empty string gives 0, so
            // "number_suggestion": "" yields 0 instead of a parse failure. A non-empty value that
            // is not a number still throws and ends the build with false.
            if (user.has("number_suggestion") && !(user.getString("number_suggestion").equals(""))) {
                setNumberSuggestion(user.getLong("number_suggestion"));
            } else {
                setNumberSuggestion(0);
            }

            if (user.has("yellow_cards") && !(user.getString("yellow_cards").equals(""))) {
                setYellowCards(user.getInt("yellow_cards"));
            } else {
                setYellowCards(0);
            }

            // Only the exact string "1" counts as enabled; "0", "true" or a missing key all give
            // false.
            if (user.has("free_comment_enabled") && user.getString("free_comment_enabled").equals("1")) {
                freeCommentEnabled = true;
            } else {
                freeCommentEnabled = false;
            }
            // Same "1"-only rule, read from the key app_wizard_complete.
            if (user.has("app_wizard_complete")) {
                if (user.getString("app_wizard_complete").equals("1")) {
                    setAppWizardCompleted(true);
                } else {
                    setAppWizardCompleted(false);
                }
            } else {
                setAppWizardCompleted(false);
            }

            idProvince = user.getInt("id_province");
            setRankingPosition(user.getLong("ranking_position"));

            if (user.has("number_like") && !(user.getString("number_like").equals(""))) {
                setNumberLike(user.getLong("number_like"));
            } else {
                setNumberLike(0);
            }

            if (user.has("number_comment") && !(user.getString("number_comment").equals(""))) {
                setNumberComment(user.getLong("number_comment"));
            } else {
                setNumberComment(0);
            }
            if (user.has("number_share") && !(user.getString("number_share").equals(""))) {
                setNumberShare(user.getLong("number_share"));
            } else {
                setNumberShare(0);
            }
            if (user.has("stars") && !(user.getString("stars").equals(""))) {
                setNumberStars(user.getInt("stars"));
            } else {
                setNumberStars(0);
            }

            setRanking(user.getString("ranking"));
        } catch (Exception exception) {
            success = false;
        }

        return success;
    }

    /**
     * Relies on buildUserFromJSON having set facebookID, which it makes "" when the key is absent
     * or empty. While facebookID is still null, the equals call throws NullPointerException.
     */
    public Boolean isFacebookUser() {

        return !(facebookID.equals(""));
    }

    /**
     * Built from the current fields, not from the stored json, so it also shows values from
     * setters that leave that text alone. It writes quoted key='value' pairs inside "User {...}"
     * rather than JSON syntax.
     */
    public String toJSONString()
    {
        return "User {" +
                "id='" + id + '\'' +
                ", facebook_id='" + getFacebookID() + '\'' +
                ", first_name='" + getFirstName() + '\'' +
                ", last_name='" + getLastName() + '\'' +
                ", email='" + getEmail() + '\'' +
                ", username='" + getUsername() + '\'' +
                ", avatar='" + getAvatarURL() + '\'' +
                ", id_province='" + getIdProvince() + '\'' +
                ", stars='" + getNumberStars() + '\'' +
                ", ranking='" + getRanking() + '\'' +
                ", ranking_position='" + getRankingPosition() + '\'' +
                ", yellow_cards='" + getYellowCards() + '\'' +
                ", number_like='" + getNumberLike() + '\'' +
                ", number_comment='" + getNumberComment() + '\'' +
                ", number_suggestion='" + getNumberSuggestion() + '\'' +
                ", number_share='" + getNumberShare() + '\'' +
                ", avatar='" + getAvatarURL() + '\'' +
                ", free_comment_enabled='" + getFreeCommentEnabled() + '\'' +
                ", app_wizard_complete='" + getAppWizardCompleted() + '\'' +
                '}';
    }
}
