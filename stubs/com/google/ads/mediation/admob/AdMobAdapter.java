package com.google.ads.mediation.admob;

/**
 * Stand-in for AdMob's mediation adapter (not served here): the app only uses it as the key of
 * its network extras.
 */
public final class AdMobAdapter {
}
