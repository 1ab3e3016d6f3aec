/*
 * Backs a pager of medical order tabs with a list of order texts, one per tab. Each tab is shown
 * by a MedicalOrderFragment built from its text. New tabs start empty and text is written back by
 * position. getMedicalOrderList returns only the orders that are not empty.
 */
package com.zennora.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zennora.fragments.MedicalOrderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for all medical order tabs
 */
public class MedicalOrderAdapter extends FragmentStatePagerAdapter {
    private List<String> medicalOrderList;

    public MedicalOrderAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        medicalOrderList = new ArrayList<>();
        //Start with one empty medical order
        medicalOrderList.add("");
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built from the text saved at this position.
        return MedicalOrderFragment.getInstance(medicalOrderList.get(position));
    }

    @Override
    public int getCount() {
        return medicalOrderList.size();
    }

    public void addNewMedicalOrder() {
        medicalOrderList.add("");
        notifyDataSetChanged();
    }

    public String getMedicalOrder(int position) {
        // Positions past the end return null instead of throwing.
        if (position >= medicalOrderList.size()) {
            return null;
        }
        return medicalOrderList.get(position);
    }

    public void saveMedicalOrder(String medicalOrder, int position) {
        // The position must already exist, since tabs are only added through addNewMedicalOrder.
        medicalOrderList.set(position, medicalOrder);
    }

    public List<String> getMedicalOrderList() {
        List<String> medicalOrderListToSend = new ArrayList<>();
        for (String medicalOrder : medicalOrderList) {
            // Empty tabs are skipped, so ["a", "", "b"] yields ["a", "b"].
            if (!medicalOrder.isEmpty()) {
                medicalOrderListToSend.add(medicalOrder);
            }
        }
        return medicalOrderListToSend;
    }
}
