package com.michaelflisar.gdprdialog;

/**
 * Stand-in for the ad-consent library (not served here): the consent that is known now.
 */
public class GDPRConsentState {
    private final GDPRConsent consent;

    GDPRConsentState(GDPRConsent consent) {
        this.consent = consent;
    }

    public GDPRConsent getConsent() {
        return consent;
    }
}
