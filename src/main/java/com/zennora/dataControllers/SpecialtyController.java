package com.zennora.dataControllers;

import android.content.Context;

import com.zennora.models.Specialty;

import java.util.List;

public class SpecialtyController {

    public static SpecialtyController getInstance(Context context) {
        throw new UnsupportedOperationException("D");
    }

    public void getAllSpecialties(Context context, DataControllerCallback<List<Specialty>> callback) {
        throw new UnsupportedOperationException("D");
    }

    public Specialty getCovidSpecialty() {
        throw new UnsupportedOperationException("D");
    }
}
