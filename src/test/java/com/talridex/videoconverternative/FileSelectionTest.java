/*
 * Covers the path from MainActivity's select button through the file selector and back. One test
 * creates files on the emulated external storage, walks the selector's list by label (including
 * entering a folder), confirms, and feeds the selector's own result intent back to the activity.
 * The other backs out of the selector. Both tests first plant a stale selection, to show that
 * pressing select clears it before the selector opens.
 */
package com.talridex.videoconverternative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

import paul.arian.fileselector.FileSelectionActivity;

/**
 * Selecting files: MainActivity starts the selector, which hands the checked files back.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSelectionTest {

    @Before
    public void mountStorage() {
        // The selector lists the external storage directory, which only exists for the activities
        // once storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Searches the adapter for an item equal to the label. A missing entry throws an
     * AssertionError naming it, instead of letting a click land on an index of -1.
     */
    private static int indexOf(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(label + " is not listed");
    }

    private static void tap(ListView list, String label) {
        // Idling after the click lets whatever the selector posts to the main looper finish before
        // the next lookup, such as refilling the list after entering a folder.
        shadowOf(list).performItemClick(indexOf(list, label));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectedFilesFromTheSelectorAreShownAndKeptInOrder() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File first = new File(storage, "holiday.mp4");
        File folder = new File(storage, "Music");
        File second = new File(folder, "song.mp3");
        // mkdirs returns true only when it creates the folder, so this also shows that the storage
        // starts empty.
        assertTrue(folder.mkdirs());
        assertTrue(first.createNewFile() && second.createNewFile());

        MainActivity main = MainActivityTest.launch();
        main.selectedFiles.setText("old");
        main.filesNames.add("old.avi");
        main.selectButton.performClick();
        assertEquals("Select files to convert", main.selectedFiles.getText().toString());
        assertTrue(main.filesNames.isEmpty());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The selector is started with request code 0.
        assertEquals(0, started.requestCode);
        assertEquals(FileSelectionActivity.class.getName(), started.intent.getComponent().getClassName());

        FileSelectionActivity selector = Robolectric.buildActivity(FileSelectionActivity.class, started.intent).setup().get();
        LinearLayout root = (LinearLayout) shadowOf(selector).getContentView();
        // The selector's content is a LinearLayout whose child 0 is the confirm button and whose
        // child 1 is the file list.
        ListView list = (ListView) root.getChildAt(1);
        tap(list, "holiday.mp4");
        // Folders are listed with a trailing slash. Tapping one replaces the list with that
        // folder's entries, so "song.mp3" is found only after this tap. The earlier check on
        // holiday.mp4 still counts, because it appears in the result.
        tap(list, "Music/");
        tap(list, "song.mp3");
        assertTrue(list.isItemChecked(indexOf(list, "song.mp3")));
        ((Button) root.getChildAt(0)).performClick();

        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        Intent result = shadowOf(selector).getResultIntent();
        // The result is delivered under the same intent that started the selector, as the system
        // would route it.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);

        // Each name is followed by " , ", which leaves a trailing separator after the last one.
        assertEquals("holiday.mp4 , song.mp3 , ", main.selectedFiles.getText().toString());
        assertEquals(Arrays.asList("holiday.mp4", "song.mp3"), main.filesNames);
        // filesToConvert keeps absolute paths in the order the files were checked, matching
        // filesNames index by index.
        assertEquals(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath()), main.filesToConvert);
    }

    @Test
    public void aCancelledSelectionLeavesBothListsEmpty() {
        MainActivity main = MainActivityTest.launch();
        main.filesNames.add("old.avi");
        main.filesToConvert.add("/old.avi");
        main.selectButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();

        FileSelectionActivity selector = Robolectric.buildActivity(FileSelectionActivity.class, started.intent).setup().get();
        // Backing out without confirming finishes the selector with RESULT_CANCELED and no data,
        // which is delivered below as null.
        selector.onBackPressed();
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);

        // The stale entries are gone because select cleared them, and the cancelled result added
        // nothing back.
        assertTrue(main.filesNames.isEmpty());
        assertTrue(main.filesToConvert.isEmpty());
        assertEquals("Select files to convert", main.selectedFiles.getText().toString());
    }
}
