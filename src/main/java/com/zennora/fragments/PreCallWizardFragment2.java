/*
 * Lists the medical history categories in an expandable list and keeps the ids the patient ticks
 * in records, which getRecords hands to the wizard. The initial selection comes from the
 * arguments; each tap goes through toggle, which updates records and then the adapter's
 * highlighting.
 */
package com.zennora.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.zennora.adapters.MedicalHistoryAdapter;
import com.zennora.dev.R;
import com.zennora.endpoints.MedicalHistoryService;
import com.zennora.models.MedicalHistory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pre-call wizard page: the medical history records the patient attaches to the call.
 */
public class PreCallWizardFragment2 extends WizardFragment {

    /**
     * Argument key for the ids already selected.
     */
    private static final String EXTRA_RECORDS = "EXTRA_RECORDS";

    private MedicalHistoryService medicalHistoryService;
    private MedicalHistoryAdapter adapter;
    /**
     * Ids of the selected records, in the order they were picked.
     */
    private ArrayList<String> records;

    public static PreCallWizardFragment2 build(String[] records) {
        PreCallWizardFragment2 fragment = new PreCallWizardFragment2();
        Bundle args = new Bundle();
        args.putStringArray(EXTRA_RECORDS, records);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is filled from the arguments only when it does not exist yet, so a repeated
        // onCreate on the same instance keeps the picks made since.
        if (records == null) {
            records = new ArrayList<>();
            String[] initialRecords = getArguments().getStringArray(EXTRA_RECORDS);
            if (initialRecords != null) {
                records.addAll(Arrays.asList(initialRecords));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_precall_2, container, false);

        medicalHistoryService = new MedicalHistoryService(getContext());
        // The adapter gets its own copy of the list, so later edits reach it only through
        // updateSelectedItems.
        adapter = new MedicalHistoryAdapter(getContext(), medicalHistoryService.getCategories(),
                medicalHistoryService.getMedicalHistory(), new ArrayList<>(records));
        adapter.updateSelectedItems(records);

        ExpandableListView listView = rootView.findViewById(R.id.wizard_medical_history);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group holding one record behaves like a checkbox: the tap toggles that record
                // and returning true stops the group from expanding. Larger groups return false
                // and expand normally.
                List<MedicalHistory> group = medicalHistoryService.getMedicalHistory().get(adapter.getGroup(groupPosition));
                if (group.size() > 1) {
                    return false;
                }
                toggle(group.get(0));
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning true marks the click as handled.
                toggle((MedicalHistory) adapter.getChild(groupPosition, childPosition));
                return true;
            }
        });

        return rootView;
    }

    /**
     * Example: with records ["a", "b"], tapping the no-background id "n" clears the list to ["n"];
     * then tapping "a" removes "n" and gives ["a"]. Tapping an id already present only removes it.
     */
    private void toggle(MedicalHistory medicalHistory) {
        String noBackgroundId = medicalHistoryService.getNoBackgroundHistory().getId();
        if (records.contains(medicalHistory.getId())) {
            records.remove(medicalHistory.getId());
        } else {
            // "No pathological antecedents" excludes every other record
            if (medicalHistory.getId().equals(noBackgroundId)) {
                records.clear();
            } else {
                records.remove(noBackgroundId);
            }
            records.add(medicalHistory.getId());
        }
        adapter.updateSelectedItems(records);
    }

    /**
     * Returns a new array, so callers cannot change the selection through it.
     */
    public String[] getRecords() {
        return records.toArray(new String[0]);
    }
}
