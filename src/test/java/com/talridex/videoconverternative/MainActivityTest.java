/*
 * Launches MainActivity under Robolectric with storage mounted and checks what its screen does.
 * The checks cover the spinners and the defaults their listeners store, the output folder, and the
 * launch counter kept in preferences. They also cover the welcome, rate and consent dialogs, the
 * buttons that open the policy page, the store listing, the output folder or exit the process, the
 * option labels' values, and SecFormater's string helpers. Preferences persist between launches
 * within one test, so repeated launch() calls advance the counter that drives the rate button and
 * dialog. ConversionTest and FileSelectionTest reuse launch().
 */
package com.talridex.videoconverternative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

/**
 * MainActivity's screen as the app joins it, with the device's storage present.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The ad unit ids the consent test expects the activity to set on its banner and its
     * interstitial.
     */
    static final String SAMPLE_BANNER = "ca-app-pub-3940256099942544/6300978111";
    static final String SAMPLE_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static MainActivity launch() {
        // setup() takes the activity through create, start and resume. Idling afterwards runs work
        // it posted, such as spinner selection callbacks and dialogs, before the activity is
        // returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Keeps overwriting its match while walking the shown dialogs, so it returns the most recently
     * shown dialog of the type, or null if none of that type was shown.
     */
    private static <T extends Dialog> T shownDialog(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    private static void assertSpinnerHolds(Spinner spinner, String[] items) {
        // Compares the adapter's count first, so an extra or missing item fails even when every
        // compared item matches.
        assertEquals(items.length, spinner.getAdapter().getCount());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], spinner.getAdapter().getItem(i));
        }
    }

    @Test
    public void launchFillsSpinnersMakesFolderCountsOpeningAndShowsDialogs() {
        MainActivity activity = launch();

        assertSpinnerHolds(activity.formatsSpinner, new String[]{"MP4", "MP3", "ASF", "DIVX", "MKV", "MOV",
                "MPG", "AVI", "WMV", "FLV", "AAC", "AC3", "AIFF", "OGG", "WMA", "WAV"});
        assertSpinnerHolds(activity.audioBitRateSpinner, activity.getResources().getStringArray(R.array.audio_bitrate_array));
        assertSpinnerHolds(activity.videoFrameRateSpinner, activity.getResources().getStringArray(R.array.frame_rate_array));
        assertSpinnerHolds(activity.videoSizeSpinner, activity.getResources().getStringArray(R.array.video_size_array));
        assertSpinnerHolds(activity.videoQualitySpinner, activity.getResources().getStringArray(R.array.video_quality_array));
        // the first items' selection went through the listeners
        assertEquals("MP4", activity.selectedOptions.get(MainActivity.SELECTED_FORMAT));
        assertEquals("DEFAULT", activity.selectedOptions.get(MainActivity.VIDEO_SIZE));

        assertTrue(new File(activity.convertDirectoryLocation).isDirectory());
        // The output folder is created during launch and is named HINZAP_Converted.
        assertTrue(activity.convertDirectoryLocation.endsWith("HINZAP_Converted"));
        // The first launch stores OPEN_COUNTER as 1 and hides the rate button.
        assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("OPEN_COUNTER", 0));
        assertEquals(View.GONE, activity.rateusbutton.getVisibility());
        assertEquals(View.GONE, activity.abortButton.getVisibility());

        MoreDialog welcome = shownDialog(MoreDialog.class);
        assertTrue(welcome.isShowing());
        // The welcome dialog goes away on its ok button, and the consent alert shown at the same
        // launch stays up behind it.
        welcome.findViewById(R.id.okbutton).performClick();
        assertFalse(welcome.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void helpButtonOpensThePrivacyPolicyAsset() throws Exception {
        MainActivity activity = launch();
        activity.helpButton.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), started.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, started).setup().get();
        WebView page = (WebView) shadowOf(policy).getContentView();
        assertEquals("file:///android_asset/PrivacyPolicy_AudioVideoConverter.html",
                shadowOf(page).getLastLoadedUrl());
        InputStream asset = policy.getAssets().open("PrivacyPolicy_AudioVideoConverter.html");
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // asset as one token.
        assertTrue(new Scanner(asset, "UTF-8").useDelimiter("\\A").next().contains("Privacy Policy"));
    }

    @Test
    public void rateButtonFromSecondLaunchAndRateDialogNoStoresTwo() {
        launch();
        MainActivity second = launch();
        // On the second launch the counter reaches 2 and the rate button appears. The count before
        // that launch was 1, an odd count, so no rate dialog shows.
        assertEquals(View.VISIBLE, second.rateusbutton.getVisibility());
        assertNull(shownDialog(RateAppDialogue.class));
        second.rateusbutton.performClick();
        Intent market = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The rate button opens the store listing for the app's own package.
        assertEquals("market://details?id=com.talridex.videoconverternative", market.getDataString());

        // the count before the third launch is 2, an even count: the rate dialog shows
        MainActivity third = launch();
        RateAppDialogue rate = shownDialog(RateAppDialogue.class);
        assertTrue(rate.isShowing());
        rate.noButton.performClick();
        assertFalse(rate.isShowing());
        // Answering no to the rate dialog stores 2 under RATED.
        assertEquals(2, third.getPreferences(Context.MODE_PRIVATE).getInt("RATED", 0));
    }

    @Test
    public void openConvertedStartsAChooserToView() {
        MainActivity activity = launch();
        activity.openConvertedButton.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real VIEW intent in EXTRA_INTENT. That intent's data points at the
        // output folder and ends with a slash.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/HINZAP_Converted/"));
    }

    @Test
    public void exitAndBackKillTheProcessWhenNothingRuns() {
        MainActivity activity = launch();
        activity.exitButton.performClick();
        // ShadowProcess records the kill instead of ending the test JVM, and reset() clears that
        // record so the back-press check stands on its own.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        ShadowProcess.reset();
        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void consentChoiceFinishesSinceThePackageCheckFailsAndSetsSampleIds() {
        MainActivity activity = launch();
        // Ads loading stays off, and the banner and interstitial still receive the expected unit
        // ids.
        assertFalse(activity.enableAdsLoading);
        assertEquals(SAMPLE_BANNER, ((AdView) activity.adsContainer.getChildAt(0)).getAdUnitId());
        assertEquals(SAMPLE_INTERSTITIAL, activity.mInterstitialAd.getAdUnitId());
        assertFalse(activity.isFinishing());

        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert is the consent dialog. Its neutral choice, once the looper has run,
        // finishes the activity.
        consent.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // the stored choice is reported on the next launch without a dialog
        ShadowAlertDialog.reset();
        MainActivity next = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(next.isFinishing());
    }

    @Test
    public void refusedConsentFinishesToo() {
        MainActivity activity = launch();
        // Refusing consent through the negative button finishes the activity just as the neutral
        // choice did.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private static void select(Spinner spinner, String label) {
        // Inflates an option row carrying the label and calls the spinner's listener directly with
        // position 0. Since every case passes position 0 yet gets different values, the mapping
        // must come from the row's option_name text.
        View row = LayoutInflater.from(spinner.getContext()).inflate(R.layout.options_spinner_item, null);
        ((TextView) row.findViewById(R.id.option_name)).setText(label);
        AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
        listener.onItemSelected(spinner, row, 0, 0);
    }

    @Test
    public void optionLabelsMapToValuesWithDefaultsForUnknownLabels() {
        MainActivity activity = launch();
        // Labels the activity does not know fall back to a fixed value per option. For example,
        // "999Kb/s" gives 128K and "60F/s" gives 24. An unknown size such as "4K" gives 1024x576,
        // not the "DEFAULT" that the Default label gives.
        String[][] cases = {
                // spinner, label, key, value
                {"bitrate", "Default", MainActivity.AUDIO_BITRATE, "128K"},
                {"bitrate", "320Kb/s", MainActivity.AUDIO_BITRATE, "320K"},
                {"bitrate", "999Kb/s", MainActivity.AUDIO_BITRATE, "128K"},
                {"frame", "Default", MainActivity.FRAME_RATE, "24"},
                {"frame", "48F/s", MainActivity.FRAME_RATE, "48"},
                {"frame", "60F/s", MainActivity.FRAME_RATE, "24"},
                {"size", "Default", MainActivity.VIDEO_SIZE, "DEFAULT"},
                {"size", "1280x720 (Big)", MainActivity.VIDEO_SIZE, "1280x720"},
                {"size", "4K", MainActivity.VIDEO_SIZE, "1024x576"},
                {"quality", "Default", MainActivity.VIDEO_QUALITY, "24"},
                {"quality", "Very Good", MainActivity.VIDEO_QUALITY, "17"},
                {"quality", "Superb", MainActivity.VIDEO_QUALITY, "28"},
        };
        for (String[] c : cases) {
            Spinner spinner = c[0].equals("bitrate") ? activity.audioBitRateSpinner
                    : c[0].equals("frame") ? activity.videoFrameRateSpinner
                    : c[0].equals("size") ? activity.videoSizeSpinner : activity.videoQualitySpinner;
            select(spinner, c[1]);
            // The label is the assertion message, so a failing case names itself.
            assertEquals(c[1], c[3], activity.selectedOptions.get(c[2]));
        }
    }

    @Test
    public void secFormaterHashesAndChecksStringsMadeHere() {
        MainActivity activity = launch();
        // Pins the hash of a short two-letter input so any change to the hashing shows up here.
        assertEquals("dc", SecFormater.generateHashString("ab"));
        String hash = SecFormater.generateHashString("org.example.other");
        // getIdFromHash turns a generated hash back into the string it was made from.
        assertEquals("org.example.other", SecFormater.getIdFromHash(hash));
        // A hash made from a package name other than the app's own does not verify against the
        // activity.
        assertFalse(SecFormater.verifyPackageAntiB(hash, activity));
        String appName = activity.getString(R.string.app_name);
        // The three-argument form takes a string resource id, and for the app name's own hash it
        // returns that same name.
        assertEquals(appName, SecFormater.getIdFromHash(SecFormater.generateHashString(appName),
                R.string.app_name, activity));
    }
}
