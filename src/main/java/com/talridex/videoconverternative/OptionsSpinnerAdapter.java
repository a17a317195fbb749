/*
 * Supplies Spinner rows for an array of option labels; the collapsed spinner shows the arrow and
 * the dropdown rows hide it.
 */
package com.talridex.videoconverternative;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class OptionsSpinnerAdapter extends ArrayAdapter<String> {
    String options[];
    Context cntx;

    public OptionsSpinnerAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        cntx = context;
        // The array is stored alongside super's copy, and getCount and getCustomView read only
        // this field.
        options = objects;
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getCustomView(position, convertView, parent, false);
    }

    // This funtion called for each row ( Called data.size() times )
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, true);
    }

    // This funtion called for each row ( Called data.size() times )
    public View getCustomView(int position, View convertView, ViewGroup parent, boolean ArrowVisible) {

        // Layout for All rows of Spinner.  Layout inflated as View
        // and returned
        View row = ((LayoutInflater)cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.options_spinner_item, parent, false);
        TextView option_name = (TextView) row.findViewById(R.id.option_name);
        ImageView arrowIndicatorImg = (ImageView) row.findViewById(R.id.dropdown_arrow);
        // Only dropdown rows pass false here, and GONE also frees the arrow's space in them.
        if (!ArrowVisible) {
            arrowIndicatorImg.setVisibility(View.GONE);
        }
        // Positions stay within 0 to options.length - 1 because getCount reports that length.
        option_name.setText(options[position]);
        return row;
    }



}
