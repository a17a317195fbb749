/*
 * Runs whole conversions end to end under Robolectric. Each test launches MainActivity with
 * storage mounted, has ffmpeg generate real input clips, and hands them to the activity as if the
 * selector had returned them. It then picks a format and plays the system's part in starting and
 * binding ConversionWorkService. After the worker thread is joined and the main looper is drained,
 * the tests check the output files' leading bytes, the activity's labels and buttons, and the
 * posted notification. Two tests instead call CommandsHandler's argument builders and the
 * service's progress task directly.
 */
package com.talridex.videoconverternative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Converting and aborting through MainActivity, ConversionWorkService and the native library,
 * with inputs that ffmpeg makes at test time.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversionTest {

    /**
     * Each test gets a fresh directory for its generated clips and empty files, and the directory
     * is deleted afterwards.
     */
    @Rule
    public TemporaryFolder inputs = new TemporaryFolder();

    private MainActivity main;
    private Application application;

    @Before
    public void launch() {
        // Storage is mounted before the launch. convertChecksShowToastsAndStartNothing later
        // relaunches with it removed and expects convert to refuse.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The shared launch helper builds and sets up the activity and drains the main looper, so
        // the spinner listeners and startup dialogs have already run.
        main = MainActivityTest.launch();
        application = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a clip of the given length from lavfi sources: a 320x240, 25 frame-per-second test
     * pattern plus a sine tone. -shortest ends the file with the shorter stream, and -y overwrites
     * any earlier file of that name. The extension of the name chooses ffmpeg's container.
     */
    private File makeVideo(String name, int seconds) throws Exception {
        File file = new File(inputs.getRoot(), name);
        // Stdin comes from /dev/null so ffmpeg never waits on keyboard input, and stderr is merged
        // into stdout so a single stream carries all of its messages.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", file.getPath())
                .redirectErrorStream(true).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
        // Skips over ffmpeg's merged output. Reading that output keeps the pipe from filling up
        // and stalling the process while waitFor waits.
        ffmpeg.getInputStream().skip(Long.MAX_VALUE);
        // A zero exit status means ffmpeg wrote the file. If the binary is missing, start() throws
        // before this line is reached.
        assertEquals(0, ffmpeg.waitFor());
        return file;
    }

    /**
     * Clicks select, takes the intent the activity started for a result, and answers it with
     * RESULT_OK and an "upload" extra holding the files as a serializable ArrayList of File. The
     * selector's own screen is skipped.
     */
    private void select(File... files) {
        main.selectButton.performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("upload", new ArrayList<>(Arrays.asList(files))));
    }

    private void chooseFormat(String format) {
        // Passing false for animate and then idling lets the spinner's selection listener run on
        // the main looper. The assertion confirms the listener stored the format in
        // selectedOptions.
        main.formatsSpinner.setSelection(Arrays.asList(main.formatsArray).indexOf(format), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(format, main.selectedOptions.get(MainActivity.SELECTED_FORMAT));
    }

    /** Clicks convert and does the system's part: creates, starts and binds the service. */
    private ConversionWorkService convert(ServiceController<ConversionWorkService> controller) {
        // create() runs onCreate. The binder from onBind(null) is registered for the service's
        // component, so the activity's bindService connects to this very instance rather than a
        // new one.
        ConversionWorkService service = controller.create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, ConversionWorkService.class), service.onBind(null));
        return convert(service, false);
    }

    /** Clicks convert and starts the service, then binds it, or rebinds it as the system does once it was unbound. */
    private ConversionWorkService convert(ConversionWorkService service, boolean rebind) {
        main.convertButton.performClick();
        // The started intent must name the service class. Clearing the started services afterwards
        // means a later getNextStartedService sees only newer starts.
        Intent intent = shadowOf(application).getNextStartedService();
        assertEquals(ConversionWorkService.class.getName(), intent.getComponent().getClassName());
        shadowOf(application).clearStartedServices();
        // Flags 0 and start id 1 stand for a first, ordinary start, as the system would deliver
        // it.
        service.onStartCommand(intent, 0, 1);
        // audioThenDivxFromTheSameServiceAndANameWithNoDot needs onRebind, because its service was
        // unbound after the first batch, and a binding that returns then reaches onRebind instead
        // of onBind.
        if (rebind) {
            service.onRebind(intent);
        } else {
            service.onBind(intent);
        }
        // Draining the looper runs the bind callbacks and the UI updates they post. A visible
        // abort button shows the activity switched to its converting state.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.abortButton.getVisibility());
        return service;
    }

    /** Waits for the worker, then runs its finish callback on the main looper. */
    private void finish(ConversionWorkService service) throws Exception {
        // Joining first makes sure the worker's last callback has been posted before the looper is
        // drained.
        service.worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Swaps the extension of the name the service stored for the given one. For example,
     * "first_<stamp>.avi" with ".mp4" gives "first_<stamp>.mp4" in the convert directory. A name
     * without a dot makes lastIndexOf return -1 and substring throw, which is why the DIVX check
     * builds its path by hand.
     */
    private File output(ConversionWorkService service, int index, String extension) {
        String name = service.filesNames.get(index);
        return new File(main.convertDirectoryLocation, name.substring(0, name.lastIndexOf('.')) + extension);
    }

    /**
     * Reads the first from + length bytes in a single read and asserts that the read filled them
     * all. It returns the slice starting at from as ISO-8859-1, so each byte becomes one char. For
     * example, head(f, 4, 4) reads 8 bytes and returns bytes 4 to 7, where an MP4 file carries
     * "ftyp".
     */
    private static String head(File file, int from, int length) throws Exception {
        byte[] bytes = new byte[from + length];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(bytes.length, in.read(bytes));
        }
        return new String(bytes, from, length, "ISO-8859-1");
    }

    private Notification posted() {
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up under the id the service posts it with. The result is null
        // when nothing was posted under that id, which the abort test relies on.
        return shadowOf(manager).getNotification(R.drawable.notification_template_icon_bg);
    }

    /**
     * The idle screen: convert shown, abort and both progress views gone, and select enabled
     * again.
     */
    private void assertStartState() {
        assertEquals(View.VISIBLE, main.convertButton.getVisibility());
        assertEquals(View.GONE, main.abortButton.getVisibility());
        assertEquals(View.GONE, main.convertedFilesProgress.getVisibility());
        assertEquals(View.GONE, main.progressBarPercentSection.getVisibility());
        assertTrue(main.selectButton.isEnabled());
    }

    @Test
    public void twoVideosConvertToMp4WithProgressAndANotification() throws Exception {
        select(makeVideo("first.avi", 2), makeVideo("second.mkv", 2));
        chooseFormat("MP4");
        ConversionWorkService service = convert(Robolectric.buildService(ConversionWorkService.class));
        // The stored name gains an underscore and a stamp of four digits followed by five
        // two-digit fields before the original extension.
        assertTrue(service.filesNames.get(0).matches("first_\\d{4}(_\\d\\d){5}\\.avi"));
        finish(service);

        // "ftyp" at byte 4 is the first box type of an MP4 file, so both outputs really are MP4.
        assertEquals("ftyp", head(output(service, 0, ".mp4"), 4, 4));
        assertEquals("ftyp", head(output(service, 1, ".mp4"), 4, 4));
        assertEquals("2/2 Files Converted!", main.filesProgressText.getText().toString());
        assertStartState();
        // The finished batch posts a notification, and the abort test checks that an aborted one
        // posts none.
        assertEquals("Conversion Done!", shadowOf(posted()).getContentText());

        // the progress task reads the length and position of the last file from the handler
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // current_video_secs holds the length ffmpeg reported for the last input, here the
        // 2-second second.mkv. The progress labels still show that last file after the batch ends.
        assertEquals(2, service.libManager.current_video_secs);
        assertEquals(main.FileConvertProgress.getProgress() + "%", main.pecentageIndicatorText.getText().toString());
        assertEquals("1/2 Files Converted", main.filesProgressText.getText().toString());
    }

    @Test
    public void audioThenDivxFromTheSameServiceAndANameWithNoDot() throws Exception {
        File video = makeVideo("clip.avi", 2);
        select(video);
        chooseFormat("MP3");
        ConversionWorkService service = convert(Robolectric.buildService(ConversionWorkService.class));
        finish(service);
        String mp3 = head(output(service, 0, ".mp3"), 0, 3);
        // An MP3 starts either with an ID3 tag or with an MPEG frame sync byte of 0xFF. ISO-8859-1
        // maps that byte to char 0xFF.
        assertTrue(mp3, mp3.equals("ID3") || mp3.charAt(0) == 0xFF);
        // the finished batch lets the service go, so the next convert connects anew
        assertTrue(shadowOf(application).getBoundServiceConnections().isEmpty());

        File noDot = new File(inputs.getRoot(), "avi");
        // Renaming the clip to "avi" leaves the input with no dot. Its stored name then gets the
        // stamp and no extension at all, as the pattern below requires.
        assertTrue(video.renameTo(noDot));
        select(noDot);
        chooseFormat("DIVX");
        // The second convert reuses the same service and must rebind, because the finished first
        // batch released its connection.
        finish(convert(service, true));
        assertTrue(service.filesNames.get(0).matches("avi_\\d{4}(_\\d\\d){5}"));
        File divx = new File(main.convertDirectoryLocation, service.filesNames.get(0) + ".divx");
        // A DIVX output is an AVI container: "RIFF" at byte 0 and "AVI " at byte 8.
        assertEquals("RIFF", head(divx, 0, 4));
        assertEquals("AVI ", head(divx, 8, 4));
        assertEquals("1/1 Files Converted!", main.filesProgressText.getText().toString());
    }

    @Test
    public void abortStopsTheBatchWithoutANotificationAndExitKeepsAWorkingProcess() throws Exception {
        // The 60-second first clip keeps the worker busy long enough to abort it. The 2-second
        // second clip must never be converted.
        select(makeVideo("long.avi", 60), makeVideo("next.avi", 2));
        chooseFormat("MKV");
        ServiceController<ConversionWorkService> controller = Robolectric.buildService(ConversionWorkService.class);
        ConversionWorkService service = convert(controller);
        // current_video_mins becomes 1 once ffmpeg reports the one-minute length of long.avi, so
        // the loop waits until conversion of the first clip is underway. Each pass advances the
        // looper by 200 ms so the progress task can copy those values. The loop also stops if the
        // worker dies, so it cannot spin forever.
        while (service.libManager.current_video_mins != 1 && service.worker.isAlive()) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(service.isWorking());

        main.exitButton.performClick();
        // With a conversion running, exit leaves the process alive. Compare
        // exitAndBackKillTheProcessWhenNothingRuns in MainActivityTest.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        main.abortButton.performClick();
        // Abort restores the idle screen at once, before the worker has stopped, and it asks to
        // stop the service.
        assertStartState();
        assertEquals(ConversionWorkService.class.getName(),
                shadowOf(application).getNextStoppedService().getComponent().getClassName());
        // Destroying the service as the system would, then joining the worker, shows that ffmpeg's
        // run actually ends.
        controller.destroy();
        finish(service);

        // currentFile still 0 and no second output show that the batch never moved past the first
        // clip.
        assertEquals(0, service.currentFile);
        assertFalse(output(service, 1, ".mkv").exists());
        assertNull(posted());

        // a service that is stopped before it connected has no batch to stop
        Robolectric.buildService(ConversionWorkService.class).create().destroy();
    }

    @Test
    public void convertChecksShowToastsAndStartNothing() throws Exception {
        chooseFormat("MP4");
        main.convertButton.performClick();
        assertEquals("Please select files to convert !!", ShadowToast.getTextOfLatestToast());

        File notes = inputs.newFile("notes.txt");
        select(makeVideo("ok.avi", 1), notes);
        main.convertButton.performClick();
        assertEquals("You have selected a file that is not a media file or it is unsupported",
                ShadowToast.getTextOfLatestToast());

        select(inputs.newFile("song.mp3"));
        main.convertButton.performClick();
        assertEquals("Can not convert from audio to video !! Remove audio files from SELECTED files !",
                ShadowToast.getTextOfLatestToast());

        // a launch without the device's storage still opens, and convert says so
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // A relaunch reads the storage state again, so this activity starts without storage even
        // though the earlier one had it.
        main = MainActivityTest.launch();
        select(makeVideo("later.avi", 1));
        main.convertButton.performClick();
        assertEquals("Can't acces your phone's memory", ShadowToast.getTextOfLatestToast());

        // Nothing cleared the started services in this test, so null proves that none of the four
        // refused attempts started the service.
        assertNull(shadowOf(application).getNextStartedService());
        assertEquals(View.VISIBLE, main.convertButton.getVisibility());
    }

    @Test
    public void buildersDropDefaultSizeAndKeepTheFrameRateAheadOfTheInput() {
        // The options map has the shape the activity keeps in selectedOptions.
        HashMap<String, String> options = new HashMap<>();
        options.put(MainActivity.FRAME_RATE, "30");
        options.put(MainActivity.VIDEO_QUALITY, "24");
        options.put(MainActivity.AUDIO_BITRATE, "128K");
        options.put(MainActivity.VIDEO_SIZE, "DEFAULT");
        List<String> mp4 = Arrays.asList(CommandsHandler.convertToMP4("in.avi", "out.mp4", options));
        // The size value "DEFAULT" means the builder adds no -s pair and never passes the word
        // itself to ffmpeg.
        assertFalse(mp4.contains("-s") || mp4.contains("DEFAULT"));
        assertEquals(18, mp4.size());
        // "-r 30" at indices 1 and 2, ahead of "-i", makes the frame rate an input option. The
        // output path is the last of the 18 arguments.
        assertEquals(Arrays.asList("-r", "30", "-i", "in.avi"), mp4.subList(1, 5));
        assertEquals("out.mp4", mp4.get(17));

        options.put(MainActivity.VIDEO_SIZE, "320x240");
        List<String> divx = Arrays.asList(CommandsHandler.convertToDIVX("in.avi", "out.divx", options));
        // With a real size, the DIVX command ends with the size, an explicit avi container and
        // then the output path.
        assertEquals(Arrays.asList("-s", "320x240", "-f", "avi", "out.divx"), divx.subList(divx.size() - 5, divx.size()));
        assertTrue(divx.indexOf("-r") < divx.indexOf("-i"));
    }

    @Test
    public void progressPercentageComesFromTheLengthAndPositionFfmpegReports() throws Exception {
        File video = makeVideo("four.avi", 4);
        ConversionWorkService service = Robolectric.buildService(ConversionWorkService.class).create().get();
        // The anonymous listener can only write to an effectively final variable, so a one-element
        // array holds the last percentage it was sent.
        final int[] sent = new int[1];
        ((ConversionWorkService.localBinder) service.onBind(null)).setListener(new ProgressServiceListiner() {
            public void sendProgress(int p, int currentFile, int allFiles) {
                sent[0] = p;
            }
            public void finishedConversion(int currentFile, int allFiles) {
            }
            public void serviceStartedagain(boolean started) {
            }
        });
        // two seconds of a four second input: 50%
        assertTrue(service.libManager.process(new String[]{"-y", "-i", video.getPath(), "-t", "2", "-f", "null", "-"}));
        // Calling the progress task directly reads libManager's values once, without waiting for
        // it to be scheduled.
        service.mProgressUpdate.run();
        // hours, mins and secs are the position ffmpeg reached, and current_video_* are the
        // input's length. Here that is 0:00:02 of 0:00:04, which is 2 / 4 = 50%.
        assertArrayEquals(new int[]{0, 0, 2, 0, 0, 4}, new int[]{service.libManager.hours, service.libManager.mins,
                service.libManager.secs, service.libManager.current_video_hours,
                service.libManager.current_video_mins, service.libManager.current_video_secs});
        assertEquals(50, sent[0]);

        // a failed run reports no length, and no length gives 0%
        assertFalse(service.libManager.process(new String[]{"-y", "-i", new File(inputs.getRoot(), "missing.avi").getPath(), "-f", "null", "-"}));
        // After the failed run the length fields report nothing, and the task reports 0% rather
        // than dividing by a zero length.
        service.mProgressUpdate.run();
        assertEquals(0, sent[0]);
        // Stops the repeating progress task so it does not outlive the test.
        service.stopProgressUpdatTask();
    }
}
