package com.mibero.apps.discovery.model;

/**
 * One message of a thread as ChatActivity shows it: the text ("null" when there is none), the
 * attached file's name, the time, and whether the user wrote it (shown on the right).
 */
public class ChatMessage {

    private boolean isme;
    private String message;
    private String imagePathString;
    private String date;

    public ChatMessage(boolean isme, String message, String imagePathString, String date) {
        this.isme = isme;
        this.message = message;
        this.imagePathString = imagePathString;
        this.date = date;
    }

    public boolean getIsme() {
        return isme;
    }

    public String getMessage() {
        return message;
    }

    public String getImagePathString() {
        return imagePathString;
    }

    public String getDate() {
        return date;
    }
}
