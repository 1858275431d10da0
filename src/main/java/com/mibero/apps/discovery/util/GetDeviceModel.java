package com.mibero.apps.discovery.util;

import android.os.Build;

/**
 * Names the device for the portal, e.g. "Samsung SM-G960F".
 */
public final class GetDeviceModel {

    private GetDeviceModel() {
    }

    /**
     * @return manufacturer and model, capitalised, with the manufacturer written once
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER.trim() : "";
        String model = Build.MODEL != null ? Build.MODEL.trim() : "";
        if (manufacturer.isEmpty() || model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String text) {
        if (text.isEmpty()) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
