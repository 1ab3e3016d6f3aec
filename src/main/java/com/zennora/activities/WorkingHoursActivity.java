/*
 * A one-page wizard that edits a doctor's working hours. The doctor passed in is handed to the
 * single fragment, which reports the chosen hours back through onData. Finishing the wizard sends
 * those hours to the server and closes the activity on success. It is started for a result so the
 * profile screen can react when it returns.
 */
package com.zennora.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zennora.dev.R;
import com.zennora.endpoints.DoctorsService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.fragments.DoctorWizardFragment3;
import com.zennora.fragments.WizardFragment;
import com.zennora.models.Doctor;
import com.zennora.models.WorkingHoursBody;
import com.zennora.session.SessionHelper;
import com.zennora.util.ErrorsHelper;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkingHoursActivity extends WizardActivity implements DoctorWizardFragment3.OnDataPass {

    /**
     * The same key serves as both the intent extra and the saved-state key.
     */
    private static final String EXTRA_DOCTOR = "com.zennora.activities.DoctorProfileActivity.EXTRA_DOCTOR";

    /**
     * This is null until the fragment calls onData; whatever it holds is sent unchanged when the
     * wizard ends.
     */
    private Map<String, List<Integer>> workingHours;
    private Doctor currentDoctor;

    public static void start(Activity activity, Doctor doctor) {

        Intent intent = new Intent(activity, WorkingHoursActivity.class);
        intent.putExtra(EXTRA_DOCTOR, doctor);
        activity.startActivityForResult(intent, DoctorProfileActivity.WORKING_HOURS_REQUEST);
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
        // Saved state wins over the intent, as in the other doctor screens, and it must run before
        // the fragment receives the doctor below.
        init(savedInstanceState != null ? savedInstanceState : getIntent().getExtras());

        // super.onCreate binds the views, so dottedProgressBar is usable below.
        super.onCreate(savedInstanceState);

        fragments = new WizardFragment[1];

        DoctorWizardFragment3 docwizard3 = new DoctorWizardFragment3();
        docwizard3.setExtraDoctor(currentDoctor);

        fragments[0] = docwizard3;
        // There is one page and no welcome or congrats, so a validated next goes straight to
        // onWizardEnd.
        dottedProgressBar.setDotCount(fragments.length);
        switchFragment(fragments[0]);
    }

    @Override
    public void onData(Map<String, List<Integer>> workingHoursData) {
        workingHours = workingHoursData;
    }

    @Override
    protected void onWizardEnd() {

        showProgressDialog(true);

        DoctorsService doctors = ServiceGenerator.createService(DoctorsService.class, SessionHelper.getInstance()
                .getCredentials(this), this);

        doctors.update(new WorkingHoursBody(workingHours)).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                showProgressDialog(false);
                // On a rejected update the screen stays open so the user can try again.
                if (!response.isSuccessful()) {
                    ErrorsHelper.show(WorkingHoursActivity.this, R.string.error_try_again);
                    return;
                }
                finish();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Dismissing the dialog closes the activity without saving; retry shows the
                // progress dialog again.
                ErrorsHelper.showConnectionErrorDialog(WorkingHoursActivity.this, call, this, new ErrorsHelper.ConnectionErrorDismiss() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }

                    @Override
                    public void onRetry() {
                        showProgressDialog(true);
                    }
                });
                Log.d("Doctor Wizard Activity", t.toString());
                // The progress dialog is hidden once the connection dialog is up.
                showProgressDialog(false);
            }
        });
    }

    @Override
    UserFAQS getActivityUserType() {
        return UserFAQS.DOCTOR;
    }
}
