/*
 * A title-less dialog that inflates the more_dialog layout and registers itself as the click
 * listener of its okbutton, so a tap on that button dismisses it.
 */
package com.talridex.videoconverternative;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * The welcome dialog that MainActivity shows on every launch; its button dismisses it.
 */
public class MoreDialog extends Dialog implements View.OnClickListener {

    public MoreDialog(Activity a) {
        super(a);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, because Android
        // rejects a feature request made after that, so these two calls keep this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_dialog);
        Button okButton = (Button) findViewById(R.id.okbutton);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
