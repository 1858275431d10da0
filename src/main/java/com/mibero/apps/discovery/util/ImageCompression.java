package com.mibero.apps.discovery.util;

import android.graphics.Bitmap;

/**
 * Shrinks pictures before they are shown in a strip or uploaded.
 */
public final class ImageCompression {

    /** The longest side, in pixels, of a scaled picture. */
    private static final int MAX_SIDE = 1024;

    private ImageCompression() {
    }

    /**
     * @return the bitmap scaled so that its longer side is at most 1024 px, keeping its
     * proportions; the bitmap itself if it is already that small; null for null
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= MAX_SIDE) {
            return bitmap;
        }
        float ratio = (float) MAX_SIDE / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)),
                Math.max(1, Math.round(height * ratio)), true);
    }
}
