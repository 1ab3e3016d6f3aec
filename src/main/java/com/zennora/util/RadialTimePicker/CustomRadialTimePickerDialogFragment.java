package com.zennora.util.RadialTimePicker;

import androidx.fragment.app.DialogFragment;

public class CustomRadialTimePickerDialogFragment extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(CustomRadialTimePickerDialogFragment dialog, int hourOfDay, int minute);
    }

    public void setThemeCustom(int styleRes) {
        throw new UnsupportedOperationException("D");
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        throw new UnsupportedOperationException("D");
    }

    public void setTitleText(String text) {
        throw new UnsupportedOperationException("D");
    }

    public void setStartTime(int hour, int minute) {
        throw new UnsupportedOperationException("D");
    }

    public void setDoneText(String text) {
        throw new UnsupportedOperationException("D");
    }

    public CustomRadialTimePickerDialogFragment setCancelText(String text) {
        throw new UnsupportedOperationException("D");
    }
}
