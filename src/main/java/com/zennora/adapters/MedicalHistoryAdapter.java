/*
 * Shows medical history entries as checkboxes in an expandable list. A list of header names is
 * paired with a map from each header to its entries. A group with more than one entry is drawn as
 * an expandable title with an up or down arrow, with its entries as checkbox children. A group
 * with one entry is drawn as a single checkbox row labelled by the header. The checked state lives
 * on each MedicalHistory object and is recomputed on every draw from two id lists: initial ids,
 * each applied on the first draw of its entry, and the selected ids passed to updateSelectedItems.
 */
package com.zennora.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennora.dev.R;
import com.zennora.models.MedicalHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter to medical histories items as checkboxes
 */
public class MedicalHistoryAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> headers;
    /**
     * Keyed by the header strings in headers; every header is expected to have a list here,
     * because the group and child lookups read it directly.
     */
    private Map<String, List<MedicalHistory>> items;
    /**
     * Starts empty, so until updateSelectedItems is called only initial ids show as checked.
     */
    private List<String> selectedItems;
    /**
     * Held by reference and consumed: each id is removed from this list when its entry is first
     * drawn.
     */
    private List<String> initialItems;

    /**
     * Constructor
     *
     * @param context           Current context
     * @param headerAdapterList All medical hitory activities as headers (name)
     * @param childAdapterList  Childs for headers
     * @param initialItems      Initial selected items
     */
    public MedicalHistoryAdapter(Context context,
                                 List<String> headerAdapterList,
                                 Map<String, List<MedicalHistory>> childAdapterList,
                                 ArrayList<String> initialItems) {
        this.context = context;
        this.headers = headerAdapterList;
        this.items = childAdapterList;
        this.selectedItems = new ArrayList<>();
        this.initialItems = initialItems;
    }

    public void updateSelectedItems(List<String> selectedItems) {
        // The caller's list is stored by reference, so changes the caller makes to it later show
        // on the next redraw.
        this.selectedItems = selectedItems;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The group's entry list is looked up by header text, so two equal headers share one list.
        return this.items.get(this.headers.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final MedicalHistory child = (MedicalHistory) getChild(groupPosition, childPosition);
        String childText = child.getName();

        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and a new row is inflated each time, so no recycled view carries
        // an old checked state.
        convertView = inflater
                .inflate(R.layout.medical_history_item, null);

        TextView txtListChild = convertView
                .findViewById(R.id.medical_history_item_name);
        txtListChild.setTextColor(ContextCompat.getColor(this.context, R.color.medical_history_item_text_color));
        txtListChild.setText(childText);

        CheckBox checkBox = convertView.findViewById(R.id.medical_history_checkbox);
        //An initial item is applied once and then dropped from the initial list
        if (initialItems.contains(child.getId())) {
            child.setSelected(true);
            initialItems.remove(child.getId());
        } else {
            child.setSelected(selectedItems.contains(child.getId()));
        }

        // The checkbox only mirrors the model here; this adapter attaches no change listener to
        // it.
        checkBox.setChecked(child.getSelected());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.items.get(this.headers.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.headers.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.headers.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        List<MedicalHistory> medicalHistories = this.items.get(headerTitle);
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A group with more than one entry gets an expandable header; otherwise the group's first
        // entry stands in as the header row.
        if (medicalHistories.size() > 1) {
            convertView = inflater.inflate(R.layout.medical_history_group, null);
            TextView lblListHeader = convertView
                    .findViewById(R.id.medical_history_group_name);
            lblListHeader.setText(headerTitle);

            TextView expandedIndicator = convertView.findViewById(R.id.medical_history_group_indicator);
            // The arrow glyph comes from string resources: up while expanded, down while
            // collapsed.
            expandedIndicator.setText(isExpanded ? R.string.ic_keyboard_arrow_up : R.string.ic_keyboard_arrow_down);
        } else {
            MedicalHistory medicalHistory = medicalHistories.get(0);
            convertView = inflater
                    .inflate(R.layout.medical_history_item, null);
            TextView lblListHeader = convertView
                    .findViewById(R.id.medical_history_item_name);
            lblListHeader.setText(headerTitle);

            CheckBox checkBox = convertView.findViewById(R.id.medical_history_checkbox);
            //An initial item is applied once and then dropped from the initial list
            if (initialItems.contains(medicalHistory.getId())) {
                medicalHistory.setSelected(true);
                initialItems.remove(medicalHistory.getId());
            } else {
                medicalHistory.setSelected(selectedItems.contains(medicalHistory.getId()));
            }

            checkBox.setChecked(medicalHistory.getSelected());
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not stay attached to the same item when the data
        // changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child clicks reach the list's child click listener.
        return true;
    }
}
