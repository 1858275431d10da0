package com.mibero.apps.discovery.model;

/**
 * A teacher a message can be sent to, as the portal's teacher list gives it (Gson, keys
 * full_name and user_name): the name shown, and the id the message is sent to.
 */
public class User {

    private String full_name;
    private String user_name;

    public String getFull_name() {
        return full_name;
    }

    public String getUser_name() {
        return user_name;
    }
}
