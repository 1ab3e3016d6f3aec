/*
 * Supplies CIE-10 codes to an autocomplete view, showing each as "code - description". Filtering
 * matches any part of each code's string form, ignoring case. A full copy of the list is kept as
 * the search source, because publishing results clears the adapter and refills it with the
 * matches. A filter that finds nothing, or has no constraint, leaves the list already shown in
 * place.
 */
package com.zennora.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.zennora.models.CIE10Code;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to CIE-10 autocomplete view
 */
public class CIE10Adapter extends ArrayAdapter<CIE10Code> {

    private Context context;
    private int resource;
    /**
     * items is the list handed to the superclass and read by getView, tempItems is the unfiltered
     * copy searched by the filter, and suggestions holds the latest matches.
     */
    private List<CIE10Code> items, suggestions, tempItems;


    /**
     * Constructor
     *
     * @param context  The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
     * @param items    The objects to represent in the ListView.
     */
    public CIE10Adapter(Context context, int resource, List<CIE10Code> items) {
        super(context, resource, 0, items);
        this.context = context;
        this.resource = resource;
        this.items = items;
        // The copy is made at construction, so the search always runs over the full initial list,
        // whatever the adapter holds later.
        this.tempItems = new ArrayList<>(items);
        this.suggestions = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no recycled view is passed in.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, parent, false);
        }
        CIE10Code item = items.get(position);
        TextView lblName = convertView.findViewById(android.R.id.text1);
        // The row is expected to be a single TextView with id text1; text and size are set only
        // when the inflated root is that TextView.
        if (item != null && convertView instanceof TextView) {

            lblName.setText(item.getCode() + " - " + item.getDescription());
            lblName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * Custom Filter implementation for custom suggestions, we are filtering codes
     * by their string form.
     */
    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            CIE10Code code = (CIE10Code) resultValue;
            return code.toString();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint yields results with a count of 0, which publishResults treats as
            // nothing to change.
            if (constraint == null) {
                return new FilterResults();
            } else {
                suggestions = new ArrayList<>();
                for (CIE10Code code : tempItems) {
                    // Both sides are lowercased, so typing "j" matches any code whose string
                    // contains "J" anywhere, not only at the start.
                    if (code.toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(code);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            }

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no matches, the current list stays as it was instead of being emptied.
            if (results.count == 0) {
                return;
            }

            // The adapter is cleared and refilled with the matches; the final notifyDataSetChanged
            // refreshes the dropdown after the batch.
            clear();
            List<CIE10Code> filterList = (ArrayList<CIE10Code>) results.values;
            for (CIE10Code item : filterList) {
                add(item);
            }
            notifyDataSetChanged();
        }
    };

}
