/*
 * Reports a province download: a success flag and the list of provinces, both fixed by the
 * constructor.
 */
package com.jallevan.Quantofa.Events.User;

import com.jallevan.Quantofa.Items.Province;

import java.util.List;

public class ProvinceWereDownloaded {

    private Boolean success;
    /**
     * Stored as the reference passed in, with no copy made.
     */
    private List<Province> province;

    public ProvinceWereDownloaded(Boolean success, List<Province> province) {
        this.success = success;
        this.province = province;
    }

    public List<Province> getProvince() {
        return this.province;
    }

    public Boolean getSuccess() {
        return this.success;
    }

}
