package com.michaelflisar.gdprdialog.helper;

import com.michaelflisar.gdprdialog.GDPRLocationCheck;

/**
 * Stand-in for the ad-consent library (not served here): what is known before the consent
 * dialog shows. The stand-in looks up no location, so it hands on the check that was asked for.
 */
public class GDPRPreperationData {
    private final GDPRLocationCheck location;

    public GDPRPreperationData(GDPRLocationCheck location) {
        this.location = location;
    }

    public GDPRLocationCheck getLocation() {
        return location;
    }
}
