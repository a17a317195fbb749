package com.michaelflisar.gdprdialog;

/**
 * Stand-in for the ad-consent library (not served here): how the user's location is checked.
 */
public enum GDPRLocationCheck {
    DEFAULT
}
