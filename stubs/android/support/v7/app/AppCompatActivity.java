package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity, which no registry here serves: an
 * Activity and nothing more.
 */
public class AppCompatActivity extends Activity {
}
