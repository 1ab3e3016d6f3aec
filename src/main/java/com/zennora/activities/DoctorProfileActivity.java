/*
 * Shows the signed-in doctor's profile and working hours. The doctor comes from saved state when
 * the screen is recreated, and otherwise from the API; setupView then fills the slots and the
 * schedule list from it. Tapping a schedule row or the working-hours button opens
 * WorkingHoursActivity. A result under WORKING_HOURS_REQUEST reloads the doctor from the API and
 * rebuilds the view.
 */
package com.zennora.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ar.com.euda.views.ProfileSlot;

import com.zennora.dev.R;
import com.zennora.endpoints.DoctorsService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.Doctor;
import com.zennora.models.Schedule;
import com.zennora.recycler.ScheduleAdapter;
import com.zennora.session.SessionHelper;
import com.zennora.util.ErrorsHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The doctor's profile: data and working hours (read-only, edited in WorkingHoursActivity), and the log out.
 */
public class DoctorProfileActivity extends ProfileActivity {

    /**
     * Key under which the loaded doctor survives recreation.
     */
    private static final String EXTRA_DOCTOR = "com.zennora.activities.DoctorProfileActivity.EXTRA_DOCTOR";
    /**
     * Request code checked in onActivityResult; a reload follows for any result code under it.
     */
    static final int WORKING_HOURS_REQUEST = 3;

    private Doctor currentDoctor;

    /**
     * Puts no doctor extra, so a fresh launch always loads the doctor from the API.
     */
    public static void start(Activity activity) {

        Intent intent = new Intent(activity, DoctorProfileActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the doctor lets a recreated screen skip the network load.
        if (currentDoctor != null) outState.putParcelable(EXTRA_DOCTOR, currentDoctor);
        super.onSaveInstanceState(outState);
    }

    /**
     * A null bundle or a missing entry leaves currentDoctor null, which onCreate takes as the
     * signal to load.
     */
    private void init(Bundle pack) {
        if (pack != null) {
            currentDoctor = pack.getParcelable(EXTRA_DOCTOR);
        } else {
            currentDoctor = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state wins over the intent extras.
        init(savedInstanceState != null ? savedInstanceState : getIntent().getExtras());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_screen_doctor);

        findViewById(R.id.logout_button).setOnClickListener(onLogOutListener);

        // setupView needs the doctor, so it runs either now or from loadDoctor's response.
        if (currentDoctor != null) {
            setupView();
        } else {
            loadDoctor();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WORKING_HOURS_REQUEST) {
            loadDoctor();
        }
    }

    /**
     * Fetches the current doctor with the session credentials. Success stores and renders it, and
     * an error status shows a message and closes the screen. A network failure offers retry, and
     * dismissing closes the screen.
     */
    private void loadDoctor() {
        showProgressDialog(true);
        DoctorsService doctorsService = ServiceGenerator.createService(DoctorsService.class, SessionHelper.getInstance().getCredentials(this), this);
        doctorsService.getCurrent().enqueue(new Callback<Doctor>() {
            @Override
            public void onResponse(Call<Doctor> call, Response<Doctor> response) {
                showProgressDialog(false);
                if (response.isSuccessful()) {
                    currentDoctor = response.body();
                    setupView();
                } else {
                    ErrorsHelper.show(DoctorProfileActivity.this, R.string.error_loading_profile);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Doctor> call, Throwable t) {
                ErrorsHelper.showConnectionErrorDialog(DoctorProfileActivity.this, call, this, new ErrorsHelper.ConnectionErrorDismiss() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }

                    @Override
                    public void onRetry() {
                        showProgressDialog(true);
                    }
                });
                // The spinner is hidden after the dialog appears; onRetry raises it again.
                showProgressDialog(false);
            }
        });
    }

    private void setupView() {

        TextView profileName = (TextView) findViewById(R.id.profile_name);
        profileName.setText(currentDoctor.toString());

        ProfileSlot specialtySlot = (ProfileSlot) findViewById(R.id.specialty_slot);
        // An invalid main specialty shows as empty text instead of its name.
        specialtySlot.setText(currentDoctor.getMainSpecialty().isValid() ? currentDoctor.getMainSpecialty().getName() : "");

        ProfileSlot enrollmentSlot = (ProfileSlot) findViewById(R.id.enrollment_slot);
        enrollmentSlot.setText(currentDoctor.getEnrollment());

        ProfileSlot mailSlot = (ProfileSlot) findViewById(R.id.mail_slot);
        mailSlot.setText(currentDoctor.getEmail());

        ProfileSlot cvSlot = (ProfileSlot) findViewById(R.id.cv_slot);
        cvSlot.setText(currentDoctor.getCv());

        // One listener serves each schedule row and the button. It reads currentDoctor at click
        // time, so it passes the doctor loaded last.
        View.OnClickListener editWorkingHours = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WorkingHoursActivity.start(DoctorProfileActivity.this, currentDoctor);
            }
        };

        RecyclerView list = (RecyclerView) findViewById(R.id.schedules);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ScheduleAdapter adapter = new ScheduleAdapter(false, editWorkingHours);
        // Rows are added one by one before the adapter is attached.
        for (Schedule schedule : currentDoctor.getSchedules()) {
            adapter.addSchedule(schedule);
        }
        list.setAdapter(adapter);

        findViewById(R.id.working_hours_button).setOnClickListener(editWorkingHours);
    }

    @Override
    UserFAQS getActivityUserType() {
        return UserFAQS.DOCTOR;
    }
}
