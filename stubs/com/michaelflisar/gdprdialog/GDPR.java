/*
 * init must run before checkIfNeedsToBeShown or any dialog click, since both use the preferences
 * it sets; each dialog button stores its consent, then reports it with dialogShown true to the
 * activity, which must implement IGDPRCallback.
 */
package com.michaelflisar.gdprdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

/**
 * Stand-in for the ad-consent library (not served here). It keeps the chosen consent in
 * SharedPreferences, asks for it while none is chosen, and otherwise reports the stored one.
 */
public class GDPR {
    private static final String PREFS = "gdpr_consent";
    private static final String KEY_CONSENT = "consent";
    private static GDPR instance;
    private SharedPreferences preferences;

    public interface IGDPRCallback {
        void onConsentNeedsToBeRequested(GDPRPreperationData data);

        void onConsentInfoUpdate(GDPRConsentState state, boolean dialogShown);
    }

    public static GDPR getInstance() {
        if (instance == null) {
            instance = new GDPR();
        }
        return instance;
    }

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private GDPRConsentState getConsentState() {
        return new GDPRConsentState(GDPRConsent.valueOf(
                preferences.getString(KEY_CONSENT, GDPRConsent.UNKNOWN.name())));
    }

    public void checkIfNeedsToBeShown(IGDPRCallback callback, GDPRSetup setup) {
        GDPRConsentState state = getConsentState();
        if (state.getConsent() == GDPRConsent.UNKNOWN) {
            callback.onConsentNeedsToBeRequested(new GDPRPreperationData(setup.locationCheck));
        } else {
            callback.onConsentInfoUpdate(state, false);
        }
    }

    public void showDialog(final Activity activity, GDPRSetup setup, GDPRLocationCheck location) {
        String message = "May we use your data to show personalised ads from "
                + TextUtils.join(", ", setup.networks) + "?";
        if (setup.privacyPolicy != null) {
            message += "\nPrivacy policy: " + setup.privacyPolicy;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Ads and your data")
                .setMessage(message)
                .setCancelable(!setup.forceSelection)
                .setPositiveButton("Personal ads", choice(activity, GDPRConsent.PERSONAL_CONSENT))
                .setNeutralButton("Non-personal ads only", choice(activity, GDPRConsent.NON_PERSONAL_CONSENT_ONLY))
                .setNegativeButton("No consent", choice(activity, GDPRConsent.NO_CONSENT))
                .show();
    }

    private DialogInterface.OnClickListener choice(final Activity activity, final GDPRConsent consent) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferences.edit().putString(KEY_CONSENT, consent.name()).commit();
                ((IGDPRCallback) activity).onConsentInfoUpdate(new GDPRConsentState(consent), true);
            }
        };
    }
}
