/*
 * One message in a discussion: a left flag plus either text with a sender name and optional image
 * path, or a bitmap alone. The fields are public and mutable, and each constructor leaves the
 * fields it doesn't take null.
 */
package com.mibero.apps.discovery.model;

import android.graphics.Bitmap;

public class Discussion {
    public boolean left;
    public String name;
    public String message;
    public String imagePath;
    public Bitmap bitmap;

    public Discussion(boolean left, String message, String name) {
        super();
        this.left = left;
        this.message = message;
        this.name = name;
    }

    public Discussion(boolean left, Bitmap bitmap) {
        super();
        this.left = left;
        this.bitmap = bitmap;
    }

    public Discussion(boolean left, String message, String name, String imagePath) {
        super();
        this.left = left;
        this.message = message;
        this.name = name;
        this.imagePath = imagePath;
    }
}
