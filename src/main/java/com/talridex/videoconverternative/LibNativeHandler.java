package com.talridex.videoconverternative;

/**
 * Java side of the native conversion library; the public time fields are read by the progress
 * task.
 */
public final class LibNativeHandler {
    public int hours = 0;
    public int mins = 0;
    public int secs = 0;
    public int current_video_hours = 0;
    public int current_video_mins = 0;
    public int current_video_secs = 0;
    /**
     * Set to 1 by onStartCommand and checked before each file. A value of 0 ends the batch.
     */
    public int shouldContinueOtherFiles = 1;

    private static LibNativeHandler _instance;

    private LibNativeHandler() {

    }

    /**
     * Lazy creation without synchronization; the first caller creates the shared instance.
     */
    public static LibNativeHandler getInstance() {
        if (_instance == null) {
            _instance = new LibNativeHandler();
        }
        return _instance;
    }

    static {
        System.loadLibrary("convertcore"); // convertcore is the name of our shared
        // lib and it's loaded when this class is
        // loaded
    }

    public boolean process(String[] commands) {
        // The native entry point takes a full argv, so the program name goes in slot 0 ahead of
        // the arguments.
        String[] argv = new String[commands.length + 1];
        argv[0] = "ffmpeg";
        System.arraycopy(commands, 0, argv, 1, commands.length);

        // Here we just call the native method
        return run(argv);
    }

    private native boolean run(String[] args); // This is the function

    // responsible for all the
    // work

    public native int getProgress();

    public native int updateVideoLangth();

    public native int stopConversionThread();

}
