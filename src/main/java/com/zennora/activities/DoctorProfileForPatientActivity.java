/*
 * Loads one doctor and shows their profile to a patient, closing the screen if that fails. `start`
 * puts the doctor id into the intent, and `onCreate` reads it back. `onCreate` then builds a
 * `DoctorsService` with the session's credentials and enqueues `getDoctor`. A usable response goes
 * to `showDoctor`, which fills the name, specialty, CV, rating and schedule list. An HTTP error or
 * an empty body shows a short error and finishes. A connection failure opens the retry dialog, and
 * dismissing that dialog also finishes.
 */
package com.zennora.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ar.com.euda.views.RateView;

import com.zennora.dev.R;
import com.zennora.endpoints.DoctorsService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.Doctor;
import com.zennora.models.Schedule;
import com.zennora.models.Specialty;
import com.zennora.recycler.ScheduleAdapter;
import com.zennora.session.SessionHelper;
import com.zennora.util.ErrorsHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A doctor's profile as a patient sees it: name, specialty, rating, CV and working hours.
 */
public class DoctorProfileForPatientActivity extends LADToolbarActivity {

    private static final String EXTRA_DOCTOR_ID = "com.zennora.activities.DoctorProfileForPatientActivity.EXTRA_DOCTOR_ID";

    /**
     * The only writer of `EXTRA_DOCTOR_ID`. `onCreate` reads the doctor id from no other place.
     */
    public static void start(Activity activity, String doctorId) {
        Intent intent = new Intent(activity, DoctorProfileForPatientActivity.class);
        intent.putExtra(EXTRA_DOCTOR_ID, doctorId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is `LADToolbarActivity`'s override. It wraps the layout under the toolbar and calls
        // `getActivityUserType` while doing so.
        setContentView(R.layout.doctor_profile_for_patient_screen);

        // The blocking dialog stays up until one of the callbacks below hides it.
        showProgressDialog(true);
        DoctorsService doctorsService = ServiceGenerator.createService(DoctorsService.class,
                SessionHelper.getInstance().getCredentials(this), this);
        doctorsService.getDoctor(getIntent().getStringExtra(EXTRA_DOCTOR_ID)).enqueue(new Callback<Doctor>() {
            @Override
            public void onResponse(Call<Doctor> call, Response<Doctor> response) {
                showProgressDialog(false);
                // A successful status with no body counts as a failure. The screen closes instead
                // of showing an empty profile.
                if (response.isSuccessful() && response.body() != null) {
                    showDoctor(response.body());
                } else {
                    ErrorsHelper.showShort(DoctorProfileForPatientActivity.this, R.string.error_loading_profile);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Doctor> call, Throwable t) {
                Log.d("DoctorProfileForPatient", t.toString());
                showProgressDialog(false);
                // The dialog gets the call and this same callback. `onRetry` here only shows the
                // progress again, and `onDismiss` gives up by closing the screen.
                ErrorsHelper.showConnectionErrorDialog(DoctorProfileForPatientActivity.this, call, this, new ErrorsHelper.ConnectionErrorDismiss() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }

                    @Override
                    public void onRetry() {
                        showProgressDialog(true);
                    }
                });
            }
        });
    }

    private void showDoctor(Doctor doctor) {
        ((TextView) findViewById(R.id.doctor_profile_name)).setText(doctor.toString());
        Specialty mainSpecialty = doctor.getMainSpecialty();
        // The specialty is set only when it exists and is valid. Otherwise the layout's own text
        // stays in place.
        if (mainSpecialty != null && mainSpecialty.isValid()) {
            ((TextView) findViewById(R.id.doctor_profile_specialty)).setText(mainSpecialty.getName());
        }
        ((TextView) findViewById(R.id.doctor_profile_cv)).setText(doctor.getCv());
        ((RateView) findViewById(R.id.doctor_profile_rating)).setRating(doctor.getRoundedToHalfReputation());

        // Schedules are added one by one, in the order the doctor object lists them.
        ScheduleAdapter scheduleAdapter = new ScheduleAdapter(false, null);
        for (Schedule schedule : doctor.getSchedules()) {
            scheduleAdapter.addSchedule(schedule);
        }
        RecyclerView schedules = findViewById(R.id.doctor_profile_schedules);
        schedules.setLayoutManager(new LinearLayoutManager(this));
        schedules.setAdapter(scheduleAdapter);
    }

    /**
     * `PATIENT` makes the toolbar's FAQ button open the patient FAQ URL.
     */
    @Override
    UserFAQS getActivityUserType() {
        return UserFAQS.PATIENT;
    }
}
