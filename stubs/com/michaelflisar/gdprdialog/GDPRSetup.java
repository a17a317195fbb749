package com.michaelflisar.gdprdialog;

/**
 * Stand-in for the ad-consent library (not served here): what the consent dialog asks for and
 * how it shows. Only the privacy policy link, the location check and the forced selection change the stand-in's
 * dialog.
 */
public class GDPRSetup {
    final String[] networks;
    String privacyPolicy;
    GDPRLocationCheck locationCheck = GDPRLocationCheck.DEFAULT;
    boolean forceSelection;

    public GDPRSetup(String... networks) {
        this.networks = networks;
    }

    public GDPRSetup withPrivacyPolicy(String link) {
        privacyPolicy = link;
        return this;
    }

    public GDPRSetup withCheckRequestLocation(GDPRLocationCheck check) {
        locationCheck = check;
        return this;
    }

    /**
     * The flag is ignored in this stub, unlike the library, which shows a bottom sheet instead.
     */
    public GDPRSetup withBottomSheet(boolean bottomSheet) {
        return this;
    }

    public GDPRSetup withForceSelection(boolean force) {
        forceSelection = force;
        return this;
    }

    public GDPRSetup withShortQuestion(boolean shortQuestion) {
        return this;
    }

    public GDPRSetup withLoadAdMobNetworks(String... publisherIds) {
        return this;
    }
}
