/*
 * Shows a dialog without a title that asks the user to rate the app, with yes and no image
 * buttons. Each choice stores an int under the RATED key in the host activity's private
 * preferences before anything else happens. Choosing yes then opens the app's store listing,
 * trying the store app first and falling back to a web page when no app handles that link. The
 * dialog closes after a click on either button.
 */
package com.talridex.videoconverternative;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

public class RateAppDialogue extends Dialog implements View.OnClickListener {

    public Activity activity;
    public Dialog d;
    public ImageButton noButton;
    public ImageButton yesButton;
    SharedPreferences sharedPref;
    SharedPreferences.Editor sharedPrefEditor;

    public RateAppDialogue(Activity a) {
        super(a);
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, since window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_app_dialogue);
        noButton = (ImageButton) findViewById(R.id.nobutton);
        yesButton = (ImageButton) findViewById(R.id.yesbutton);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        // getPreferences opens the preferences file of this one activity, so RATED can be read
        // back only through the same activity's preferences.
        sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        sharedPrefEditor = sharedPref.edit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nobutton:
                // Declining stores 2 and accepting stores 1.
                sharedPrefEditor.putInt("RATED", 2);
                // commit writes synchronously and returns only after the value is stored.
                sharedPrefEditor.commit();
                dismiss();
                break;
            case R.id.yesbutton:
                sharedPrefEditor.putInt("RATED", 1);
                sharedPrefEditor.commit();
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // ActivityNotFoundException means no installed app handles the store scheme, so
                // the same listing is opened as a web address.
                try {
                    activity.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                }
            default:

                break;
        }
        // Closes the dialog for both buttons, and the yes branch reaches this line too.
        dismiss();
    }
}
