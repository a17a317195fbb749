package paul.arian.fileselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the file selector library that the app starts (not served here). It lists the
 * files and folders of the shared storage; a tap on a folder lists that folder, a tap on a file
 * checks or unchecks it. Its button returns the checked files as an ArrayList of File under
 * "upload"; back leaves with RESULT_CANCELED.
 */
public class FileSelectionActivity extends Activity {
    private static final String FILES_TO_UPLOAD = "upload";
    private final ArrayList<File> checkedFiles = new ArrayList<>();
    private File[] entries = new File[0];
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button select = new Button(this);
        select.setText("Select");
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK, new Intent().putExtra(FILES_TO_UPLOAD, checkedFiles));
                finish();
            }
        });
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File entry = entries[position];
                if (entry.isDirectory()) {
                    showFolder(entry);
                    return;
                }
                if (!checkedFiles.remove(entry)) {
                    checkedFiles.add(entry);
                }
                list.setItemChecked(position, checkedFiles.contains(entry));
            }
        });
        root.addView(select);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showFolder(Environment.getExternalStorageDirectory());
    }

    private void showFolder(File folder) {
        File[] listed = folder.listFiles();
        entries = listed == null ? new File[0] : listed;
        Arrays.sort(entries);
        String[] names = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            names[i] = entries[i].isDirectory() ? entries[i].getName() + "/" : entries[i].getName();
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < entries.length; i++) {
            list.setItemChecked(i, checkedFiles.contains(entries[i]));
        }
    }
}
