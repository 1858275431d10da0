/*
 * Gson model pairing a feature with a privilege string; @SerializedName binds the JSON keys
 * "feature" and "privilege", and @Expose includes both when Gson is built to honour that
 * annotation.
 */
package com.mibero.apps.discovery.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeatureList {

    @SerializedName("feature")
    @Expose
    private String feature;

    @SerializedName("privilege")
    @Expose
    private String privilege;

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getPrivilege() {
        return privilege;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }
}
