/*
 * Runs a doctor's first-time setup as a four-screen wizard on top of WizardActivity: a welcome,
 * two data steps and a closing screen, each given the same doctor. The steps report back through
 * the two onData overloads, which keep the CV, the main specialty and the working hours in fields.
 * onWizardEnd sends them in one update. On success, the locally stored doctor is patched with the
 * same values and the doctor moves on to WaitingForCallActivity.
 */
package com.zennora.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zennora.dev.R;
import com.zennora.endpoints.DoctorsService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.fragments.DoctorWizardFragment1;
import com.zennora.fragments.DoctorWizardFragment2;
import com.zennora.fragments.DoctorWizardFragment3;
import com.zennora.fragments.DoctorWizardFragment4;
import com.zennora.fragments.WizardFragment;
import com.zennora.models.Doctor;
import com.zennora.models.DoctorWizard;
import com.zennora.models.Specialty;
import com.zennora.session.SessionHelper;
import com.zennora.util.ErrorsHelper;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The doctor's first-time wizard: CV and main specialty, then working hours.
 */
public class DoctorWizardActivity extends WizardActivity implements DoctorWizardFragment2.OnDataPass, DoctorWizardFragment3.OnDataPass {

    /**
     * Key for the doctor in both the start intent and the saved state, so init reads either one
     * the same way.
     */
    private static final String EXTRA_DOCTOR = "com.zennora.activities.DoctorWizardActivity.EXTRA_DOCTOR";

    private Doctor currentDoctor;
    /**
     * Filled by the steps' onData calls and read in onWizardEnd.
     */
    private String cv;
    private Specialty specialty;
    private Map<String, List<Integer>> workingHours;

    public static void start(Activity activity, Doctor doctor) {

        Intent intent = new Intent(activity, DoctorWizardActivity.class);
        intent.putExtra(EXTRA_DOCTOR, doctor);
        activity.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (currentDoctor != null) outState.putParcelable(EXTRA_DOCTOR, currentDoctor);
        super.onSaveInstanceState(outState);
    }

    private void init(Bundle pack) {

        if (pack != null) {
            currentDoctor = pack.getParcelable(EXTRA_DOCTOR);
        } else {
            currentDoctor = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state wins over the intent extras; either may lack the doctor, which leaves it
        // null for the fragments.
        init(savedInstanceState != null ? savedInstanceState : getIntent().getExtras());

        super.onCreate(savedInstanceState);

        DoctorWizardFragment1 docwizard1 = new DoctorWizardFragment1();
        docwizard1.setExtraDoctor(currentDoctor);
        DoctorWizardFragment2 docwizard2 = new DoctorWizardFragment2();
        docwizard2.setExtraDoctor(currentDoctor);
        DoctorWizardFragment3 docwizard3 = new DoctorWizardFragment3();
        docwizard3.setExtraDoctor(currentDoctor);
        DoctorWizardFragment4 docwizard4 = new DoctorWizardFragment4();
        docwizard4.setExtraDoctor(currentDoctor);

        // welcome, fragments and congrats are the base wizard's slots. Only the middle steps count
        // for progress, so the bar gets two dots.
        welcome = docwizard1;
        fragments = new WizardFragment[]{docwizard2, docwizard3};
        congrats = docwizard4;
        dottedProgressBar.setDotCount(fragments.length);
    }

    @Override
    public void onData(String cv, Specialty specialty) {
        this.cv = cv;
        this.specialty = specialty;
    }

    @Override
    public void onData(Map<String, List<Integer>> workingHoursData) {
        workingHours = workingHoursData;
    }

    /**
     * Let the steps drive the shared progress dialog.
     */
    @Override
    public void showSpinner() {
        showProgressDialog(true);
    }

    @Override
    public void hideSpinner() {
        showProgressDialog(false);
    }

    @Override
    protected void onWizardEnd() {

        // Expects both steps to have reported, since the specialty's id is read here; cv and
        // workingHours go into the body as they are.
        showProgressDialog(true);

        DoctorsService doctors = ServiceGenerator.createService(DoctorsService.class, SessionHelper.getInstance()
                .getCredentials(this), this);

        doctors.update(new DoctorWizard(cv, specialty.getId(), workingHours)).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                showProgressDialog(false);
                // On an error status the message is shown, and the wizard stays open for another
                // try.
                if (!response.isSuccessful()) {
                    ErrorsHelper.show(DoctorWizardActivity.this, R.string.error_try_again);
                    return;
                }
                // Patches the locally saved doctor with the submitted values instead of fetching
                // it again.
                Doctor doctor = SessionHelper.getInstance().getDoctor(DoctorWizardActivity.this);
                doctor.setCv(cv);
                doctor.setMainSpecialty(specialty);
                doctor.setWorkingHours(workingHours);
                SessionHelper.getInstance().saveDoctor(DoctorWizardActivity.this, doctor);
                WaitingForCallActivity.start(DoctorWizardActivity.this);
                // finish keeps the wizard out of the back stack.
                finish();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Dismissing leaves the user on the wizard.
                ErrorsHelper.showConnectionErrorDialog(DoctorWizardActivity.this, call, this, new ErrorsHelper.ConnectionErrorDismiss() {
                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onRetry() {
                        showProgressDialog(true);
                    }
                });
                Log.d("Doctor Wizard Activity", t.toString());
                showProgressDialog(false);
            }
        });
    }

    @Override
    UserFAQS getActivityUserType() {
        return UserFAQS.DOCTOR;
    }
}
