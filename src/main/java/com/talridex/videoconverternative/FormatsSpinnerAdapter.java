/*
 * Supplies Spinner rows for an array of format names from a custom layout; the closed spinner's
 * row keeps its dropdown arrow, while rows in the open list hide it.
 */
package com.talridex.videoconverternative;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class FormatsSpinnerAdapter extends ArrayAdapter<String> {
    String formats[];
    Context cntx;

    public FormatsSpinnerAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        cntx = context;
        // Keeps the same array that was handed to super, so getCount and the row text come from
        // one source.
        formats = objects;
    }

    @Override
    public int getCount() {
        return formats.length;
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
        View row = ((LayoutInflater)cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.formats_spinner_item, parent, false);
        TextView format_name = (TextView) row.findViewById(R.id.format_name);
        ImageView arrowIndicatorImg = (ImageView) row.findViewById(R.id.dropdown_arrow);
        // GONE rather than INVISIBLE, so rows in the open list leave no empty space where the
        // arrow was.
        if (!ArrowVisible) {
            arrowIndicatorImg.setVisibility(View.GONE);
        }
        // position runs from 0 to getCount() - 1, the array's length minus one, so it always
        // indexes formats.
        format_name.setText(formats[position]);
        return row;
    }

}
