/*
 * Callbacks for conversion progress and completion; ConversionWorkService calls the first two.
 */
package com.talridex.videoconverternative;

public interface ProgressServiceListiner {
    void sendProgress(int totalProgress, int currentFile, int allFiles);
    void finishedConversion (int currentFile, int allFiles);
    void serviceStartedagain (boolean started);
}
