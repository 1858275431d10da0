/*
 * Wraps a list of class alerts; the field is named like its type, so the accessors spell out the
 * qualified type.
 */
package com.mibero.apps.discovery.model;

import java.util.List;

public class AlertInfo {
    private List<ClassAlerts> ClassAlerts;

    public List<com.mibero.apps.discovery.model.ClassAlerts> getClassAlerts() {
        return ClassAlerts;
    }

    public void setClassAlerts(List<com.mibero.apps.discovery.model.ClassAlerts> classAlerts) {
        ClassAlerts = classAlerts;
    }
}
