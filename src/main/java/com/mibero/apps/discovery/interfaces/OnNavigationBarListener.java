package com.mibero.apps.discovery.interfaces;

/**
 * Lets a screen tell its host whether the navigation bar's end buttons should accept taps.
 */
public interface OnNavigationBarListener {
    /**
     *
     * @param isEnabled whether the end buttons of the navigation bar are enabled.
     *
     */
    void onChangeEndButtonsEnabled(boolean isEnabled);
}
