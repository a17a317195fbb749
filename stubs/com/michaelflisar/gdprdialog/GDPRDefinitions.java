package com.michaelflisar.gdprdialog;

/**
 * Stand-in for the ad-consent library (not served here): the ad networks a consent is asked for.
 */
public final class GDPRDefinitions {
    public static final String ADMOB = "AdMob";
}
