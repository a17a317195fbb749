/*
 * Builds ffmpeg command-line argument arrays for converting media files. Each convertTo method
 * fills a fixed argument template with the input path, the output path and values read from a
 * settings map keyed by MainActivity constants. Most of the video builders then drop the "-s" size
 * pair when the size setting is "DEFAULT". The audio builders return their template directly and
 * add "-vn" so that no video stream is written. isAudio and isVideo sort a target format string
 * into one of the two groups, and removeItem deletes one argument from an array.
 */
package com.talridex.videoconverternative;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static members, so it is used without an instance and keeps no state between calls
 * apart from the three fixed command arrays.
 */
public class CommandsHandler {

    /**
     * A complete fixed command with fixed input and output paths: "-y" overwrites an existing
     * output without asking, "-b:a" sets the audio bitrate and "-vn" leaves video out. The output
     * extension selects the container.
     */
    public static String[] convertToMP3a = new String[]{
            "-y",
            "-i",
            "/sdcard/windows/BstSharedFolder/wma.wma",
            "-b:a",
            "192K",
            "-vn",
            "/storage/sdcard/Download/other.amr"
    };

    /**
     * A fixed H.264 command with fixed paths, where "-ar 22050" sets the output audio sample rate.
     * Java keeps fields and methods in separate namespaces, so this field and the convertToFLV
     * method can share a name.
     */
    public static String[] convertToFLV = new String[]{
            "-y",
            "-i",
            "/storage/sdcard/Download/iazray.mp4",
            "-c:v",
            "libx264",
            "-ar",
            "22050",
            "-crf",
            "19",
            "/storage/sdcard/Download/other.flv"
    };

    /**
     * A fixed command where "-framerate 30" comes before "-i" and so describes the input. The
     * arguments after the input fix the encoder, quality, thread count, preset and both bitrates.
     * "-vsync 2" passes frames through with their own timestamps instead of duplicating them to
     * reach a constant rate.
     */
    public static String[] flvToMP4 = new String[]{
            "-y",
            "-framerate",
            "30",
            "-i",
            "/storage/emulated/0/Movies/4.flv",
            "-c:v",
            "libx264",
            "-crf",
            "23",
            "-threads",
            "5",
            "-preset",
            "ultrafast",
            "-strict",
            "-2",
            "-vsync",
            "2",
            "-b:a",
            "128K",
            "-b:v",
            "1200K",
            "/storage/emulated/0/HINZAP_Converted/4.mp4"
    };

    /**
     * Builds the ffmpeg arguments for an H.264 video output. Options placed before "-i" apply to
     * the input and options after it apply to the output, so "-r" must stay ahead of the input
     * path to set the input frame rate, or it would act on the output instead. The last argument
     * is the output path, and ffmpeg picks the container from its extension.
     */
    public static String[] convertToMP4 (String inputPath, String outputPath, HashMap<String, String> extraParams){
        // Map values go into the array as they are. For example, FRAME_RATE "30", VIDEO_QUALITY
        // "23", AUDIO_BITRATE "128K" and VIDEO_SIZE "1280x720" give "-r 30 ... -crf 23 ... -b:a
        // 128K -s 1280x720". A key missing from the map places null in the array, and VIDEO_SIZE
        // must be present because equals is called on it below.
        String[] commandArgs = new String[]{
                "-y",
                "-r",
                extraParams.get(MainActivity.FRAME_RATE),
                "-i",
                inputPath,
                "-c:v",
                "libx264",
                "-crf",
                extraParams.get(MainActivity.VIDEO_QUALITY),
                "-threads",
                "0",
                "-preset",
                "ultrafast",
                "-strict",
                "-2",
                "-b:a",
                extraParams.get(MainActivity.AUDIO_BITRATE),
                "-s",
                extraParams.get(MainActivity.VIDEO_SIZE),
                outputPath
        };

        // The array is copied into an ArrayList because a fixed-length array cannot shrink, and
        // the size pair may need removing.
        List<String> command = new ArrayList<String>();
        Collections.addAll(command, commandArgs);
        // If VIDEO_SIZE is set to default, we need to remove the -s key and its value
        if(extraParams.get(MainActivity.VIDEO_SIZE).equals("DEFAULT")){
            Log.d("removing", "---------");
            // indexOf returns an int, so remove(int) is chosen and deletes by position. "-s" sits
            // at index 17 and "DEFAULT" at 18. After the first removal "DEFAULT" shifts to 17, and
            // a fresh indexOf finds it there, so neither call relies on a stale position.
            command.remove(command.indexOf("-s"));
            command.remove(command.indexOf("DEFAULT"));
        }
        // With the size pair kept this holds 20 elements, and with it dropped it holds 18.
        String[] finalCommand = command.toArray(new String[command.size()]);
        // Without the size pair, ffmpeg keeps the input's frame size.
        return finalCommand;
    }

    /**
     * Builds a seven-element audio command that reads only AUDIO_BITRATE from the map, so the
     * other settings keys may be absent.
     */
    public static String[] convertToMP3 (String inputPath, String outputPath, HashMap<String, String> extraParams){
         String[] commandArgs = new String[]{
                 "-y",
                 "-i",
                 inputPath,
                 "-b:a",
                 extraParams.get(MainActivity.AUDIO_BITRATE),
                 "-vn",
                 outputPath
         };

        List<String> command = new ArrayList<String>();
        Collections.addAll(command, commandArgs);
        // No argument is optional here, so the list round trip returns the same seven values in
        // the same order.
        String[] finalCommand = command.toArray(new String[command.size()]);
        return finalCommand;
     }

    /**
     * No "-c:v" is given, so ffmpeg uses the default video encoder of the container it picks from
     * the output extension. The same holds for the MKV, MOV, MPG, AVI and WMV builders, which
     * build the same eighteen arguments.
     */
    public static String[] convertToASF (String inputPath, String outputPath, HashMap<String, String> extraParams){
        String[] commandArgs = new String[]{
                "-y",
                "-r",
                extraParams.get(MainActivity.FRAME_RATE),
                "-i",
                inputPath,
                "-crf",
                extraParams.get(MainActivity.VIDEO_QUALITY),
                "-threads",
                "0",
                "-preset",
                "ultrafast",
                "-strict",
                "-2",
                "-b:a",
                extraParams.get(MainActivity.AUDIO_BITRATE),
                "-s",
                extraParams.get(MainActivity.VIDEO_SIZE),
                outputPath
        };

        // With a concrete size this returns all 18 arguments, and with "DEFAULT" it returns 16.
        // The pair is removed by the same position-based method used in convertToMP4.
        List<String> command = new ArrayList<String>();
        Collections.addAll(command, commandArgs);
        // If VIDEO_SIZE is set to default, we need to remove the -s key and its value
        if(extraParams.get(MainActivity.VIDEO_SIZE).equals("DEFAULT")){
            Log.d("removing", "---------");
            command.remove(command.indexOf("-s"));
            command.remove(command.indexOf("DEFAULT"));
        }
        String[] finalCommand = command.toArray(new String[command.size()]);
        return finalCommand;
    }

    /**
     * This builds the same argument list as convertToASF. ffmpeg knows no container for the .divx
     * extension, so "-f avi" names it: an AVI with MPEG-4 video.
     */
    public static String[] convertToDIVX (String inputPath, String outputPath, HashMap<String, String> extraParams){
        // The layout matches convertToASF, with "-f avi" placed just before the output path. That
        // gives 20 arguments, or 18 once the size pair is dropped.
        String[] commandArgs = new String[]{
                "-y",
                "-r",
                extraParams.get(MainActivity.FRAME_RATE),
                "-i",
                inputPath,
                "-crf",
                extraParams.get(MainActivity.VIDEO_QUALITY),
                "-threads",
                "0",
                "-preset",
                "ultrafast",
                "-strict",
                "-2",
                "-b:a",
                extraParams.get(MainActivity.AUDIO_BITRATE),
                "-s",
                extraParams.get(MainActivity.VIDEO_SIZE),
                "-f",
                "avi",
                outputPath
        };

        List<String> command = new ArrayList<String>();
        Collections.addAll(command, commandArgs);
        // If VIDEO_SIZE is set to default, we need to remove the -s key and its value
        if(extraParams.get(MainActivity.VIDEO_SIZE).equals("DEFAULT")){
            Log.d("removing", "---------");
            // "-f" and "avi" come after the size pair, so removing "-s" and its value leaves the
            // forced format and the output path as the last three arguments.
            command.remove(command.indexOf("-s"));
            command.remove(command.indexOf("DEFAULT"));
        }
        String[] finalCommand = command.toArray(new String[command.size()]);
        return finalCommand;
    }

    /**
     * The arguments are the same as in convertToASF, and only the output path's extension changes
     * the container ffmpeg writes.
     */
    public static String[] convertToMKV (String inputPath, String outputPath, HashMap<String, String> extraParams){
        String[] commandArgs = new String[]{
                "-y",
                "-r",
                extraParams.get(MainActivity.FRAME_RATE),
                "-i",
                inputPath,
                "-crf",
                extraParams.get(MainActivity.VIDEO_QUALITY),
                "-threads",
                "0",
                "-preset",
                "ultrafast",
                "-strict",
                "-2",
                "-b:a",
                extraParams.get(MainActivity.AUDIO_BITRATE),
                "-s",
                extraParams.get(MainActivity.VIDEO_SIZE),
                outputPath
        };

        List<String> command = new ArrayList<String>();
        Collections.addAll(command, commandArgs);
        // If VIDEO_SIZE is set to default, we need to remove the -s key and its value
        if(extraParams.get(MainActivity.VIDEO_SIZE).equals("DEFAULT")){
            Log.d("removing", "---------");
            command.remove(command.indexOf("-s"));
            command.remove(command.indexOf("DEFAULT"));
        }
        String[] finalCommand = command.toArray(new String[command.size()]);
        return finalCommand;
    }

    /**
     * The arguments are the same as in convertToASF. A ".mov" output path makes ffmpeg write a
     * QuickTime container with its default encoders.
     */
    public static String[] convertToMOV (String inputPath, String outputPath, HashMap<String, String> extraParams){
        String[] commandArgs = new String[]{
                "-y",
                "-r",
                extraParams.get(MainActivity.FRAME_RATE),
                "-i",
                inputPath,
                "-crf",
                extraParams.get(MainActivity.VIDEO_QUALITY),
                "-threads",
                "0",
                "-preset",
                "ultrafast",
                "-strict",
                "-2",
                "-b:a",
                extraParams.get(MainActivity.AUDIO_BITRATE),
                "-s",
                extraParams.get(MainActivity.VIDEO_SIZE),
                outputPath
        };

        List<String> command = new ArrayList<String>();
        Collections.addAll(command, commandArgs);
        // If VIDEO_SIZE is set to default, we need to remove the -s key and its value
        if(extraParams.get(MainActivity.VIDEO_SIZE).equals("DEFAULT")){
            Log.d("removing", "---------");
            command.remove(command.indexOf("-s"));
            command.remove(command.indexOf("DEFAULT"));
        }
        String[] finalCommand = command.toArray(new String[command.size()]);
        return finalCommand;
    }

    /**
     * The arguments are the same as in convertToASF. The container follows from the output
     * extension, and the size pair is dropped on "DEFAULT".
     */
    public static String[] convertToMPG (String inputPath, String outputPath, HashMap<String, String> extraParams){
        String[] commandArgs = new String[]{
                "-y",
                "-r",
                extraParams.get(MainActivity.FRAME_RATE),
                "-i",
                inputPath,
                "-crf",
                extraParams.get(MainActivity.VIDEO_QUALITY),
                "-threads",
                "0",
                "-preset",
                "ultrafast",
                "-strict",
                "-2",
                "-b:a",
                extraParams.get(MainActivity.AUDIO_BITRATE),
                "-s",
                extraParams.get(MainActivity.VIDEO_SIZE),
                outputPath
        };

        List<String> command = new ArrayList<String>();
        Collections.addAll(command, commandArgs);
        // If VIDEO_SIZE is set to default, we need to remove the -s key and its value
        if(extraParams.get(MainActivity.VIDEO_SIZE).equals("DEFAULT")){
            Log.d("removing", "---------");
            command.remove(command.indexOf("-s"));
            command.remove(command.indexOf("DEFAULT"));
        }
        String[] finalCommand = command.toArray(new String[command.size()]);
        return finalCommand;
    }

    /**
     * The arguments are the same as in convertToASF. This builder has no "-f" argument, unlike
     * convertToDIVX, because ffmpeg recognises the ".avi" extension itself.
     */
    public static String[] convertToAVI (String inputPath, String outputPath, HashMap<String, String> extraParams){
        String[] commandArgs = new String[]{
                "-y",
                "-r",
                extraParams.get(MainActivity.FRAME_RATE),
                "-i",
                inputPath,
                "-crf",
                extraParams.get(MainActivity.VIDEO_QUALITY),
                "-threads",
                "0",
                "-preset",
                "ultrafast",
                "-strict",
                "-2",
                "-b:a",
                extraParams.get(MainActivity.AUDIO_BITRATE),
                "-s",
                extraParams.get(MainActivity.VIDEO_SIZE),
                outputPath
        };

        List<String> command = new ArrayList<String>();
        Collections.addAll(command, commandArgs);
        // If VIDEO_SIZE is set to default, we need to remove the -s key and its value
        if(extraParams.get(MainActivity.VIDEO_SIZE).equals("DEFAULT")){
            Log.d("removing", "---------");
            command.remove(command.indexOf("-s"));
            command.remove(command.indexOf("DEFAULT"));
        }
        String[] finalCommand = command.toArray(new String[command.size()]);
        return finalCommand;
    }


    /**
     * The arguments are the same as in convertToASF, and ffmpeg chooses the encoders for the
     * ".wmv" output from its extension.
     */
    public static String[] convertToWMV (String inputPath, String outputPath, HashMap<String, String> extraParams){
        String[] commandArgs = new String[]{
                "-y",
                "-r",
                extraParams.get(MainActivity.FRAME_RATE),
                "-i",
                inputPath,
                "-crf",
                extraParams.get(MainActivity.VIDEO_QUALITY),
                "-threads",
                "0",
                "-preset",
                "ultrafast",
                "-strict",
                "-2",
                "-b:a",
                extraParams.get(MainActivity.AUDIO_BITRATE),
                "-s",
                extraParams.get(MainActivity.VIDEO_SIZE),
                outputPath
        };

        List<String> command = new ArrayList<String>();
        Collections.addAll(command, commandArgs);
        // If VIDEO_SIZE is set to default, we need to remove the -s key and its value
        if(extraParams.get(MainActivity.VIDEO_SIZE).equals("DEFAULT")){
            Log.d("removing", "---------");
            command.remove(command.indexOf("-s"));
            command.remove(command.indexOf("DEFAULT"));
        }
        String[] finalCommand = command.toArray(new String[command.size()]);
        return finalCommand;
    }

    /**
     * This is the smallest video template, with no quality, thread, preset or strict options. It
     * holds ten arguments, or eight once the size pair is removed, and "-r" stays before "-i" so
     * it sets the input frame rate.
     */
    public static String[] convertToFLV (String inputPath, String outputPath, HashMap<String, String> extraParams){
        String[] commandArgs = new String[]{
                "-y",
                "-r",
                extraParams.get(MainActivity.FRAME_RATE),
                "-i",
                inputPath,
                "-b:a",
                extraParams.get(MainActivity.AUDIO_BITRATE),
                "-s",
                extraParams.get(MainActivity.VIDEO_SIZE),
                outputPath
        };

        List<String> command = new ArrayList<String>();
        Collections.addAll(command, commandArgs);
        // If VIDEO_SIZE is set to default, we need to remove the -s key and its value
        if(extraParams.get(MainActivity.VIDEO_SIZE).equals("DEFAULT")){
            Log.d("removing", "---------");
            command.remove(command.indexOf("-s"));
            command.remove(command.indexOf("DEFAULT"));
        }
        String[] finalCommand = command.toArray(new String[command.size()]);
        return finalCommand;
    }


    /**
     * Audio commands read only AUDIO_BITRATE, so a map holding just that key is enough. "-threads
     * 0" leaves the thread count to ffmpeg, "-strict -2" allows experimental encoders, and "-vn"
     * drops any video stream from a video input.
     */
    public static String[] convertToAAC (String inputPath, String outputPath, HashMap<String, String> extraParams){
        String[] commandArgs = new String[]{
                "-y",
                "-i",
                inputPath,
                "-threads",
                "0",
                "-preset",
                "ultrafast",
                "-strict",
                "-2",
                "-b:a",
                extraParams.get(MainActivity.AUDIO_BITRATE),
                "-vn",
                outputPath
        };
        // The template is returned without a list copy because none of its 13 arguments is
        // optional. Each call builds a new array, so a caller may change the result without
        // affecting later calls.
        return commandArgs;
    }



    /**
     * This builds the same 13 arguments as convertToAAC. The ".ac3" output extension alone decides
     * the encoder and container.
     */
    public static String[] convertToAC3 (String inputPath, String outputPath, HashMap<String, String> extraParams){
        String[] commandArgs = new String[]{
                "-y",
                "-i",
                inputPath,
                "-threads",
                "0",
                "-preset",
                "ultrafast",
                "-strict",
                "-2",
                "-b:a",
                extraParams.get(MainActivity.AUDIO_BITRATE),
                "-vn",
                outputPath
        };
        return commandArgs;
    }

    /**
     * This builds the same 13 arguments as convertToAAC, with the container and codec taken from
     * the output extension.
     */
    public static String[] convertToAIFF (String inputPath, String outputPath, HashMap<String, String> extraParams){
        String[] commandArgs = new String[]{
                "-y",
                "-i",
                inputPath,
                "-threads",
                "0",
                "-preset",
                "ultrafast",
                "-strict",
                "-2",
                "-b:a",
                extraParams.get(MainActivity.AUDIO_BITRATE),
                "-vn",
                outputPath
        };
        return commandArgs;
    }


    /**
     * This builds the same 13 arguments as convertToAAC. Only AUDIO_BITRATE comes from the map,
     * and if that key is missing the array holds null in place of the rate.
     */
    public static String[] convertToOGG (String inputPath, String outputPath, HashMap<String, String> extraParams){
        String[] commandArgs = new String[]{
                "-y",
                "-i",
                inputPath,
                "-threads",
                "0",
                "-preset",
                "ultrafast",
                "-strict",
                "-2",
                "-b:a",
                extraParams.get(MainActivity.AUDIO_BITRATE),
                "-vn",
                outputPath
        };
        return commandArgs;
    }

    /**
     * This builds the same 13 arguments as convertToAAC, returned directly as a new array on each
     * call.
     */
    public static String[] convertToWMA (String inputPath, String outputPath, HashMap<String, String> extraParams){
        String[] commandArgs = new String[]{
                "-y",
                "-i",
                inputPath,
                "-threads",
                "0",
                "-preset",
                "ultrafast",
                "-strict",
                "-2",
                "-b:a",
                extraParams.get(MainActivity.AUDIO_BITRATE),
                "-vn",
                outputPath
        };
        return commandArgs;
    }

    /**
     * This builds the same 13 arguments as convertToAAC, with "-vn" placed just before the output
     * path.
     */
    public static String[] convertToWAV (String inputPath, String outputPath, HashMap<String, String> extraParams){
        String[] commandArgs = new String[]{
                "-y",
                "-i",
                inputPath,
                "-threads",
                "0",
                "-preset",
                "ultrafast",
                "-strict",
                "-2",
                "-b:a",
                extraParams.get(MainActivity.AUDIO_BITRATE),
                "-vn",
                outputPath
        };
        return commandArgs;
    }

    /**
     * The match is exact and case-sensitive against bare extensions, so "mp3" returns true while
     * "MP3" and ".mp3" return false. A null argument returns false because the list holds no null.
     * The seven entries match the seven audio builders.
     */
    static boolean isAudio(String targetFormat){
        List<String> list = new ArrayList<String>();
        list.add("mp3");
        list.add("aac");
        list.add("ac3");
        list.add("aiff");
        list.add("ogg");
        list.add("wma");
        list.add("wav");
        // contains uses String.equals on each of the seven entries in turn and stops at the first
        // match.
        if(list.contains(targetFormat)){
            return true;
        }else {
            return false;
        }
    }


    /**
     * The nine entries match the nine video builders and do not overlap with isAudio's seven, so
     * at most one of the two checks is true for a format. A format in neither list, such as "3gp",
     * gets false from both.
     */
    static boolean isVideo(String targetFormat){
        List<String> list = new ArrayList<String>();
        list.add("mp4");
        list.add("asf");
        list.add("divx");
        list.add("mkv");
        list.add("mov");
        list.add("mpg");
        list.add("avi");
        list.add("wmv");
        list.add("flv");

        if(list.contains(targetFormat)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Removes one argument by value. For example, {"-y", "-s", "DEFAULT", "-s"} with item "-s"
     * becomes {"-y", "DEFAULT", "-s"}. If the item is absent, a new array with the same contents
     * is returned.
     */
    static String[] removeItem(String items[], String item){
        List<String> list = new ArrayList<String>();
        Collections.addAll(list, items);
        // ArrayList.remove(Object) deletes only the first element equal to the item and leaves
        // later duplicates in place. It also removes only the named item, so an option's value
        // stays behind unless it is removed by another call.
        list.remove(item);
        String[] finalCommand = list.toArray(new String[list.size()]);
        return finalCommand;
    }
}
