/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid 17.0.4), which is not served here.
 * It has only the members the app calls: the app instance's push token, made at random on first use and kept for
 * the life of the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
