/*
 * Runs a batch of media conversions on a background thread inside a bound service and reports
 * progress to one listener on the main thread. A client binds with an Intent carrying the target
 * format, an output folder, parallel lists of input paths and display names, and an options map,
 * which onBind copies into fields. The client sets its listener through localBinder and then calls
 * startConversion, which starts a worker thread running Conversion and a main-thread tick that
 * polls LibNativeHandler about five times a second and sends the current file's percentage.
 * Conversion builds one command per file through CommandsHandler and passes each to
 * LibNativeHandler.process in order, checking the handler's shouldContinueOtherFiles flag before
 * each file; afterwards the worker posts finishedConversion to the main thread. stopWorkerThread
 * cancels the tick and calls the native stopConversionThread while the worker is alive.
 */
package com.talridex.videoconverternative;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;

public class ConversionWorkService extends Service {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Handed to every binding client; it exposes this service instance and the setter for its
     * single progress listener.
     */
    private final IBinder mBinder = new localBinder();
    Thread worker;
    boolean isWorking = false;
    public String selectedFormat;
    public String convertDirectoryLocation;
    /**
     * Input paths, matched by index with filesNames; filesNames must hold at least as many
     * entries, because Conversion reads filesNames.get(i) for every index of this list.
     */
    public ArrayList<String> filesToConvert;
    /**
     * The command for the file being converted, replaced on each loop step.
     */
    String[] Command;
    public ArrayList<String> filesNames;
    /**
     * Passed unchanged to every CommandsHandler call of a batch.
     */
    public HashMap<String, String> selectedOptions;
    LibNativeHandler libManager = null;
    private Handler mHandler;
    /**
     * Milliseconds between progress ticks, so about five updates a second.
     */
    private int mProgressUpdateInterval = 200;
    /**
     * Only one listener is held, and a later setListener call replaces the earlier one. Both the
     * progress tick and the finish post call it without a null check, so it must be set before
     * startConversion.
     */
    ProgressServiceListiner mListener;
    boolean mAllowRebind;
    /**
     * The worker thread writes these two counters and the progress tick on the main thread reads
     * them; currentFile is a zero-based index.
     */
    int currentFile =0;
    int allFiles= 0;
    @Override
    public void onCreate() {
        super.onCreate();
        // Every service instance shares the one LibNativeHandler, and its first use loads the
        // native library through that class's static block.
        if (libManager == null) {
            libManager = LibNativeHandler.getInstance();
        }
        // A no-argument Handler uses the looper of the thread creating it; onCreate runs on the
        // main thread, so progress ticks run there too.
        mHandler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Puts the shared stop flag back to 1 so a stop from an earlier batch does not cut off the
        // next one; START_NOT_STICKY means the system does not recreate the service after killing
        // it.
        libManager.shouldContinueOtherFiles = 1;
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Without extras the settings from the previous binding stay in place. The casts are
        // unchecked for element types, so an extra of another type fails here or later when it is
        // used.
        if (intent != null && intent.getExtras() != null) {
            selectedFormat = (String) intent.getExtras().get("SELECTED_FORMAT");
            convertDirectoryLocation = (String) intent.getExtras().get("convertDirectoryLocation");
            filesToConvert = (ArrayList<String>) intent.getSerializableExtra("filesToConvert");
            filesNames = (ArrayList<String>) intent.getSerializableExtra("filesNames");
            selectedOptions = (HashMap<String, String>) intent.getSerializableExtra("selectedOptions");
        }
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Called before the isWorking flag is cleared, while a worker may still be alive, so the
        // native stop call can still reach a running batch.
        stopWorkerThread();
        isWorking = false;
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        // A client binding again brings a new job, so its settings are read as onBind reads them.
        onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, not onBind, when a client binds again,
        // and onRebind is where a new job's settings are read.
        return true;
    }

    public class localBinder extends Binder {
        /**
         * Package-private, so only classes in this package can reach the service object through
         * the binder.
         */
        ConversionWorkService getService() {
            return ConversionWorkService.this;
        }
        public void setListener(ProgressServiceListiner listiner) {
            mListener = listiner;
        }
    }
    /**
     * Runs a whole batch on its own thread, working directly on the service's fields.
     */
    final class WorkerThread implements Runnable {
        int serviceId;

        @Override
        public void run() {
            // This thread stays in Conversion until its loop ends, by finishing the list or by
            // seeing the stop flag.
            Conversion();
            // The finish callback goes to the main looper so a listener can touch views.
            // currentFile is zero-based, so after a batch of 3 it is 2 and the listener receives 3
            // of 3.
            Handler handler = new Handler(getBaseContext().getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                        mListener.finishedConversion(currentFile +1, allFiles);
                }
            });
        }

    }
    public boolean isWorking() {
        return isWorking;
    }
    public void startProgressUpdateTask () {
        // The first tick runs directly on the caller's thread; each tick then reposts itself
        // through mHandler every mProgressUpdateInterval ms.
        mProgressUpdate.run();
    }
    public void stopProgressUpdatTask () {
        // Removing the pending tick ends the repost chain; in this class only this method and
        // stopWorkerThread end it, so ticks continue after a batch finishes until one of them is
        // called.
        mHandler.removeCallbacks(mProgressUpdate);
    }
    /**
     * The native stop is only requested while a worker started by startConversion() is still
     * alive.
     */
    public void stopWorkerThread() {
        stopProgressUpdatTask();
        // isAlive turns false once Conversion has returned and the finish post is made, so a
        // finished batch does not reach the native stop call.
        if (worker != null && worker.isAlive()) {
            libManager.stopConversionThread();
        }
    }
    public void startConversion () {
        // Each call starts a new thread and overwrites worker, so stopWorkerThread only checks the
        // latest one.
        worker = new Thread(new WorkerThread());
        worker.start();
        // Conversion sets this back to false when its loop ends.
        isWorking = true;
        // mListener must already be set, because this first tick calls sendProgress immediately.
        startProgressUpdateTask();
    }
    /**
     * Converts every file in order with the selected format. The output path is the chosen folder
     * plus the display name with its last extension replaced, so "clip.avi" becomes "clip.mp4". A
     * name with no dot keeps all of it, so "clip" becomes "clip.mp4". An unknown format does
     * nothing.
     */
    public void Conversion() {
        // Switching on a null String throws NullPointerException, so selectedFormat must have been
        // read from a binding intent first.
        switch (selectedFormat) {
            case "MP4":
                // Set before the loop so every progress tick reports the batch size.
                allFiles = filesToConvert.size();
                for (int i = 0; i < filesToConvert.size(); i++) {
                    // Checked before each file, so a stop takes effect between files and the batch
                    // ends as a finished one does.
                    if (libManager.shouldContinueOtherFiles == 0){
                        break;
                    }
                    // Written before the command runs so ticks report the file now in progress.
                    currentFile = i;
                    // The regex removes only the text from the last dot onward: "movie.final.mkv"
                    // becomes "movie.final", and the output path ends in "movie.final.mp4".
                    Command = CommandsHandler.convertToMP4(filesToConvert.get(i),
                            (convertDirectoryLocation + "/" +
                                    filesNames.get(i).replaceFirst("\\.[^.]*$", "") + ".mp4"),
                            selectedOptions);
                    // The loop moves to the next file only after process returns.
                    libManager.process(Command);

                }
                // Reached after the last file or after a stop; the worker posts finishedConversion
                // next.
                isWorking = false;
                break;
            // This case and each one below repeat the MP4 steps, differing only in the
            // CommandsHandler method called and the extension appended.
            case "MP3":

                allFiles = filesToConvert.size();
                for (int i = 0; i < filesToConvert.size(); i++) {
                    if (libManager.shouldContinueOtherFiles == 0){
                        break;
                    }
                    currentFile = i;
                    Command = CommandsHandler.convertToMP3(filesToConvert.get(i),
                            (convertDirectoryLocation + "/" +
                                    filesNames.get(i).replaceFirst("\\.[^.]*$", "") + ".mp3"),
                            selectedOptions);

                    libManager.process(Command);
                }
                isWorking = false;
                break;

            case "ASF":

                allFiles = filesToConvert.size();
                for (int i = 0; i < filesToConvert.size(); i++) {
                    if (libManager.shouldContinueOtherFiles == 0){
                        break;
                    }
                    currentFile = i;
                    Command = CommandsHandler.convertToASF(filesToConvert.get(i),
                            (convertDirectoryLocation + "/" +
                                    filesNames.get(i).replaceFirst("\\.[^.]*$", "") + ".asf"),
                            selectedOptions);
                    libManager.process(Command);
                }
                isWorking = false;
                break;
            case "DIVX":

                allFiles = filesToConvert.size();
                for (int i = 0; i < filesToConvert.size(); i++) {
                    if (libManager.shouldContinueOtherFiles == 0){
                        break;
                    }
                    currentFile = i;
                    Command = CommandsHandler.convertToDIVX(filesToConvert.get(i),
                            (convertDirectoryLocation + "/" +
                                    filesNames.get(i).replaceFirst("\\.[^.]*$", "") + ".divx"),
                            selectedOptions);
                    libManager.process(Command);
                }
                isWorking = false;
                break;
            case "MKV":

                allFiles = filesToConvert.size();
                for (int i = 0; i < filesToConvert.size(); i++) {
                    if (libManager.shouldContinueOtherFiles == 0){
                        break;
                    }
                    currentFile = i;
                    Command = CommandsHandler.convertToMKV(filesToConvert.get(i),
                            (convertDirectoryLocation + "/" +
                                    filesNames.get(i).replaceFirst("\\.[^.]*$", "") + ".mkv"),
                            selectedOptions);
                    libManager.process(Command);
                }
                isWorking = false;
                break;
            case "MOV":

                allFiles = filesToConvert.size();
                for (int i = 0; i < filesToConvert.size(); i++) {
                    if (libManager.shouldContinueOtherFiles == 0){
                        break;
                    }
                    currentFile = i;
                    Command = CommandsHandler.convertToMOV(filesToConvert.get(i),
                            (convertDirectoryLocation + "/" +
                                    filesNames.get(i).replaceFirst("\\.[^.]*$", "") + ".mov"),
                            selectedOptions);
                    libManager.process(Command);
                }
                isWorking = false;
                break;
            case "MPG":

                allFiles = filesToConvert.size();
                for (int i = 0; i < filesToConvert.size(); i++) {
                    if (libManager.shouldContinueOtherFiles == 0){
                        break;
                    }
                    currentFile = i;
                    Command = CommandsHandler.convertToMPG(filesToConvert.get(i),
                            (convertDirectoryLocation + "/" +
                                    filesNames.get(i).replaceFirst("\\.[^.]*$", "") + ".mpg"),
                            selectedOptions);
                    libManager.process(Command);
                }
                isWorking = false;
                break;
            case "AVI":

                allFiles = filesToConvert.size();
                for (int i = 0; i < filesToConvert.size(); i++) {
                    if (libManager.shouldContinueOtherFiles == 0){
                        break;
                    }
                    currentFile = i;
                    Command = CommandsHandler.convertToAVI(filesToConvert.get(i),
                            (convertDirectoryLocation + "/" +
                                    filesNames.get(i).replaceFirst("\\.[^.]*$", "") + ".avi"),
                            selectedOptions);
                    libManager.process(Command);
                }
                isWorking = false;
                break;
            case "WMV":

                allFiles = filesToConvert.size();
                for (int i = 0; i < filesToConvert.size(); i++) {if (libManager.shouldContinueOtherFiles == 0){
                    break;
                }
                    currentFile = i;
                    Command = CommandsHandler.convertToWMV(filesToConvert.get(i),
                            (convertDirectoryLocation + "/" +
                                    filesNames.get(i).replaceFirst("\\.[^.]*$", "") + ".wmv"),
                            selectedOptions);
                    libManager.process(Command);
                }
                isWorking = false;
                break;
            case "FLV":

                allFiles = filesToConvert.size();
                for (int i = 0; i < filesToConvert.size(); i++) {
                    if (libManager.shouldContinueOtherFiles == 0){
                        break;
                    }
                    currentFile = i;
                    Command = CommandsHandler.convertToFLV(filesToConvert.get(i),
                            (convertDirectoryLocation + "/" +
                                    filesNames.get(i).replaceFirst("\\.[^.]*$", "") + ".flv"),
                            selectedOptions);
                    libManager.process(Command);
                }
                isWorking = false;
                break;
            case "AAC":

                allFiles = filesToConvert.size();
                for (int i = 0; i < filesToConvert.size(); i++) {
                    if (libManager.shouldContinueOtherFiles == 0){
                        break;
                    }
                    currentFile = i;
                    Command = CommandsHandler.convertToAAC(filesToConvert.get(i),
                            (convertDirectoryLocation + "/" +
                                    filesNames.get(i).replaceFirst("\\.[^.]*$", "") + ".aac"),
                            selectedOptions);
                    libManager.process(Command);
                }
                isWorking = false;
                break;
            case "AC3":

                allFiles = filesToConvert.size();
                for (int i = 0; i < filesToConvert.size(); i++) {
                    if (libManager.shouldContinueOtherFiles == 0){
                        break;
                    }
                    currentFile = i;
                    Command = CommandsHandler.convertToAC3(filesToConvert.get(i),
                            (convertDirectoryLocation + "/" +
                                    filesNames.get(i).replaceFirst("\\.[^.]*$", "") + ".ac3"),
                            selectedOptions);
                    libManager.process(Command);
                }
                isWorking = false;
                break;
            case "AIFF":
                allFiles = filesToConvert.size();
                for (int i = 0; i < filesToConvert.size(); i++) {
                    if (libManager.shouldContinueOtherFiles == 0){
                        break;
                    }
                    currentFile = i;
                    Command = CommandsHandler.convertToAIFF(filesToConvert.get(i),
                            (convertDirectoryLocation + "/" +
                                    filesNames.get(i).replaceFirst("\\.[^.]*$", "") + ".aiff"),
                            selectedOptions);
                    libManager.process(Command);
                }
                isWorking = false;
                break;
            case "OGG":

                allFiles = filesToConvert.size();
                for (int i = 0; i < filesToConvert.size(); i++) {
                    if (libManager.shouldContinueOtherFiles == 0){
                        break;
                    }
                    currentFile = i;
                    Command = CommandsHandler.convertToOGG(filesToConvert.get(i),
                            (convertDirectoryLocation + "/" +
                                    filesNames.get(i).replaceFirst("\\.[^.]*$", "") + ".ogg"),
                            selectedOptions);
                    libManager.process(Command);
                }
                isWorking = false;
                break;
            case "WMA":

                allFiles = filesToConvert.size();
                for (int i = 0; i < filesToConvert.size(); i++) {
                    if (libManager.shouldContinueOtherFiles == 0){
                        break;
                    }
                    currentFile = i;
                    Command = CommandsHandler.convertToWMA(filesToConvert.get(i),
                            (convertDirectoryLocation + "/" +
                                    filesNames.get(i).replaceFirst("\\.[^.]*$", "") + ".wma"),
                            selectedOptions);
                    libManager.process(Command);
                }
                isWorking = false;
                break;
            case "WAV":

                allFiles = filesToConvert.size();
                for (int i = 0; i < filesToConvert.size(); i++) {
                    if (libManager.shouldContinueOtherFiles == 0){
                        break;
                    }
                    currentFile = i;
                    Command = CommandsHandler.convertToWAV(filesToConvert.get(i),
                            (convertDirectoryLocation + "/" +
                                    filesNames.get(i).replaceFirst("\\.[^.]*$", "") + ".wav"),
                            selectedOptions);
                    libManager.process(Command);
                }
                isWorking = false;
                break;
            // An unknown format converts nothing and leaves allFiles and currentFile as any
            // earlier batch left them.
            default:
                isWorking = false;
                break;
        }
    }
    /**
     * A progress tick that runs on the main looper through mHandler and sends the current file's
     * percentage along with currentFile and allFiles.
     */
    Runnable mProgressUpdate = new Runnable() {
        @Override
        public void run() {
            try {
                // Both native calls are made before the time fields are read on each tick.
                libManager.updateVideoLangth();
                libManager.getProgress();
                // Percentage of the current file done: elapsed time over the file's total length.
                // For 30 s of a 120 s file, 30 / 120 * 100 = 25, and ceil gives 25. A total that is
                // not known yet (zero) gives 0.
                int videoLength = convertToSeconds(libManager.current_video_hours,libManager.current_video_mins
                        ,libManager.current_video_secs);
                double percentDone = videoLength == 0 ? 0 : (double)convertToSeconds(libManager.hours, libManager.mins, libManager.secs)
                        / videoLength
                        * 100;
                // ceil rounds any partial percent up, so 10 s of a 120 s file (8.33) reports 9.
                mListener.sendProgress((int) Math.ceil(percentDone), currentFile, allFiles);
            } finally {
                // Reposting in finally keeps the chain running even when a call above throws,
                // though the exception still leaves run.
                mHandler.postDelayed(mProgressUpdate
                        , mProgressUpdateInterval);
            }
        }
    };

    /**
     * Whole seconds from hours, minutes and seconds: 1 h 2 m 3 s gives 3600 + 120 + 3 = 3723.
     */
    int convertToSeconds(int h, int m, int s) {
        return h * 3600 + m * 60 + s;
    }
}
