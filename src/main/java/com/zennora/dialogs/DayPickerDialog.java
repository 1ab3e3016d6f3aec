/*
 * Shows seven day toggles and, when the confirm button is pressed, gathers the ticked days into a
 * sorted set and hands it to a Callback. The toggles are read only at that click, not tracked as
 * they change. The callback's Boolean answer decides whether the dialog closes, so the caller can
 * reject a selection and leave the dialog open.
 */
package com.zennora.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import com.zennora.dev.R;
import com.zennora.models.WeekDays;

import java.util.SortedSet;
import java.util.TreeSet;

public class DayPickerDialog extends DialogFragment {

    private Callback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_day_picker, container, true);

        Button button = (Button) rootView.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A TreeSet keeps the days in the WeekDays enum's natural order, whatever order
                // the checks below run in. For example, ticking Friday and Monday yields [MONDAY,
                // FRIDAY] if MONDAY is declared first. With nothing ticked, the set passed on is
                // empty.
                SortedSet<WeekDays> days = new TreeSet<>();
                ToggleButton sun = (ToggleButton) rootView.findViewById(R.id.toggle_sun);
                ToggleButton mon = (ToggleButton) rootView.findViewById(R.id.toggle_mon);
                ToggleButton tue = (ToggleButton) rootView.findViewById(R.id.toggle_tue);
                ToggleButton wed = (ToggleButton) rootView.findViewById(R.id.toggle_wed);
                ToggleButton thu = (ToggleButton) rootView.findViewById(R.id.toggle_thu);
                ToggleButton fri = (ToggleButton) rootView.findViewById(R.id.toggle_fri);
                ToggleButton sat = (ToggleButton) rootView.findViewById(R.id.toggle_sat);

                if (sun.isChecked()) {
                    days.add(WeekDays.SUNDAY);
                }

                if (mon.isChecked()) {
                    days.add(WeekDays.MONDAY);
                }

                if (tue.isChecked()) {
                    days.add(WeekDays.TUESDAY);
                }

                if (wed.isChecked()) {
                    days.add(WeekDays.WEDNESDAY);
                }

                if (thu.isChecked()) {
                    days.add(WeekDays.THURSDAY);
                }

                if (fri.isChecked()) {
                    days.add(WeekDays.FRIDAY);
                }

                if (sat.isChecked()) {
                    days.add(WeekDays.SATURDAY);
                }

                // setCallback must have been called first. A null callback throws a
                // NullPointerException here, and a null Boolean returned from it throws one when
                // unboxed in the if below.
                Boolean result = callback.onResult(days);

                // On false the dialog stays open with the toggles as they were, so the user can
                // change the selection and press again.
                if (result) {
                    DayPickerDialog.this.dismiss();
                }
            }
        });

        return rootView;
    }

    public interface Callback {
        Boolean onResult(SortedSet<WeekDays> result);
    }

    public DayPickerDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }
}
