/*
 * Wraps a platform TimePicker in 24-hour mode in an AlertDialog and hands the chosen time to a
 * listener when the positive button is pressed. Every setting is read from the fields when the
 * dialog is built, so the setters must run before the fragment is shown.
 */
package com.zennora.util.RadialTimePicker;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog to pick a time of the day, with a title and done/cancel buttons.
 */
public class CustomRadialTimePickerDialogFragment extends DialogFragment {

    /**
     * Receives the fragment itself, so one listener can tell several pickers apart; hourOfDay runs
     * from 0 to 23.
     */
    public interface OnTimeSetListener {
        void onTimeSet(CustomRadialTimePickerDialogFragment dialog, int hourOfDay, int minute);
    }

    /**
     * Left at 0, AlertDialog.Builder falls back to the activity's default alert dialog theme.
     */
    private int themeResId;
    private OnTimeSetListener listener;
    private String titleText;
    private String doneText;
    private String cancelText;
    private int startHour;
    private int startMinute;

    public void setThemeCustom(int styleRes) {
        themeResId = styleRes;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    public void setTitleText(String text) {
        titleText = text;
    }

    public void setStartTime(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
    }

    public void setDoneText(String text) {
        doneText = text;
    }

    /**
     * Unlike the other setters it returns the fragment, so it can be chained.
     */
    public CustomRadialTimePickerDialogFragment setCancelText(String text) {
        cancelText = text;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final TimePicker timePicker = new TimePicker(getActivity());
        // The picker is always 24-hour, whatever the device setting, so startHour is expected in
        // 0–23.
        timePicker.setIs24HourView(true);
        timePicker.setHour(startHour);
        timePicker.setMinute(startMinute);

        return new AlertDialog.Builder(getActivity(), themeResId)
                .setTitle(titleText)
                .setView(timePicker)
                .setPositiveButton(doneText, (dialog, which) -> {
                    // Without a listener, done only closes the dialog, just as the cancel button
                    // (which has no listener) does.
                    if (listener != null) {
                        listener.onTimeSet(this, timePicker.getHour(), timePicker.getMinute());
                    }
                })
                .setNegativeButton(cancelText, null)
                .create();
    }
}
