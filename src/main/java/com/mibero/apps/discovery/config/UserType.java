package com.mibero.apps.discovery.config;

/**
 * The user types of the portal, with the letter the server sends as "usertype".
 */
public enum UserType {
    Parent("P"), Teacher("T"), Admin("A");

    private final String value;

    UserType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
