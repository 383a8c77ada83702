/*
 * Model of a league edition with its region, province, league, group and names.
 * buildEditionFromJSON reads id and id_edition with getLong, which accepts numbers or numeric
 * strings. It treats id_province and id_league as strings that may be empty and maps empty to 0.
 * Any exception returns false without printing, leaving set the fields assigned before it.
 */
package com.jallevan.Quantofa.Models;

import org.json.JSONObject;

public class Edition {
    private long id;
    private String region;
    private Boolean isRegional;
    private long idEdition;
    private String name;
    private String province;
    private long idProvince;
    private String slug;
    private String league;
    private String group;
    private long idLeague;
    private String fullName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Boolean getRegional() {
        return isRegional;
    }

    public void setRegional(Boolean regional) {
        isRegional = regional;
    }

    public long getIdEdition() {
        return idEdition;
    }

    public void setIdEdition(long idEdition) {
        this.idEdition = idEdition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public long getIdProvince() {
        return idProvince;
    }

    public void setIdProvince(long idProvince) {
        this.idProvince = idProvince;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public long getIdLeague() {
        return idLeague;
    }

    public void setIdLeague(long idLeague) {
        this.idLeague = idLeague;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public Boolean buildEditionFromJSON(JSONObject edition) {
        try {
            this.setId(edition.getLong("id"));

            this.setRegion(edition.getString("region"));
            // is_regional must be a JSON boolean or "true"/"false" text; anything else throws and
            // ends the build.
            this.setRegional(edition.getBoolean("is_regional"));

            this.setIdEdition(edition.getLong("id_edition"));
            this.setName(edition.getString("name"));

            this.setProvince(edition.getString("province"));
            // An empty id_province becomes 0. Otherwise it is parsed as an int and widened, e.g.
            // "28" gives 28L, and text outside the int range throws.
            if (!edition.getString("id_province").equals(""))
                this.setIdProvince(Integer.valueOf(edition.getString("id_province")));
            else
                this.setIdProvince(0);

            this.setSlug(edition.getString("slug"));
            this.setLeague(edition.getString("league"));
            // group, like the other string keys, is required; a missing one throws.
            this.setGroup(edition.getString("group"));

            // Same rule as id_province: "" gives 0 and "7" gives 7.
            if (!edition.getString("id_league").equals(""))
                this.setIdLeague(Integer.valueOf(edition.getString("id_league")));
            else
                this.setIdLeague(0);

            this.setFullName(edition.getString("full_name"));

            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
