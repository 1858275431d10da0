/*
 * Immutable description of one feature: a string key and two Integer values, titleKey and image,
 * set once in the constructor with no setters. toString prints all three.
 */
package com.mibero.apps.discovery.model;

public class Feature {
    private String key;
    private Integer titleKey;
    private Integer image;

    public Feature(String key, Integer titleKey, Integer image) {
        this.key = key;
        this.titleKey = titleKey;
        this.image = image;
    }

    public String getKey() {
        return key;
    }

    public Integer getTitleKey() {
        return titleKey;
    }

    public Integer getImage() {
        return image;
    }

    @Override
    public String toString() {
        return "Feature{" +
                "key='" + key + '\'' +
                ", titleKey=" + titleKey +
                ", image=" + image +
                '}';
    }
}
