/*
 * A two-step wizard run by the patient before a call: who the call is for and its motive, then the
 * medical records. The intent extras may carry a doctor, a specialty, a preselected patient, a
 * motive and records. The first fragment reports selection, motive changes and readiness back
 * through the listener interfaces. Each choice is copied into the same Bundle given to that
 * fragment as its arguments. On readiness the current patient and their family group are fetched
 * once and cached. `onWizardEnd` starts `CallActivity` to the chosen doctor, or to the specialty
 * when no doctor was passed.
 */
package com.zennora.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zennora.dev.R;
import com.zennora.endpoints.PatientsService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.fragments.PreCallWizardFragment1;
import com.zennora.fragments.PreCallWizardFragment2;
import com.zennora.fragments.WizardFragment;
import com.zennora.models.Doctor;
import com.zennora.models.FamilyGroup;
import com.zennora.models.Patient;
import com.zennora.models.Specialty;
import com.zennora.models.UserType;
import com.zennora.session.SessionHelper;
import com.zennora.util.ErrorsHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Before a call: who it is for and its motive, then the medical history records; then the call,
 * to the chosen doctor or to any doctor of the specialty.
 */
public class PreCallWizardActivity extends WizardActivity implements PreCallWizardFragment1.OnFamilyMemberSelectedListener,
        PreCallWizardFragment1.OnMotiveChangedListener, PreCallWizardFragment1.OnReadyListener {

    private static final String EXTRA_DOCTOR = "doctor";
    private static final String EXTRA_SPECIALTY = "specialty";

    private Doctor doctor;
    private Specialty specialty;
    private Patient familyMember;
    private String motive;
    /**
     * Null until the family group request succeeds. Later `onReady` calls reuse it without a new
     * request.
     */
    private List<Patient> familyGroup;

    private PreCallWizardFragment1 familyAndMotiveFragment;
    private PreCallWizardFragment2 recordsFragment;
    /**
     * The same Bundle is set as `familyAndMotiveFragment`'s arguments. The listener methods write
     * every new choice into it.
     */
    private Bundle familyAndMotiveArgs;

    public static void start(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, PreCallWizardActivity.class);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /**
     * Carries only a specialty. `doctor` stays null, and `onWizardEnd` takes the specialty branch.
     */
    public static void start(Activity activity, Specialty specialty) {
        Bundle extras = new Bundle();
        extras.putParcelable(EXTRA_SPECIALTY, specialty);
        start(activity, extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        doctor = extras.getParcelable(EXTRA_DOCTOR);
        specialty = extras.getParcelable(EXTRA_SPECIALTY);
        familyMember = extras.getParcelable("patient");
        motive = extras.getString("motive");

        familyAndMotiveArgs = new Bundle();
        familyAndMotiveArgs.putParcelable("EXTRA_FAMILY_MEMBER", familyMember);
        familyAndMotiveArgs.putString("EXTRA_MOTIVE", motive);
        familyAndMotiveFragment = new PreCallWizardFragment1();
        familyAndMotiveFragment.setArguments(familyAndMotiveArgs);
        // The records page is built from the "records" string array extra, which may be absent.
        recordsFragment = PreCallWizardFragment2.build(extras.getStringArray("records"));

        // `fragments` and `dottedProgressBar` come from `WizardActivity`. One progress dot is
        // shown per page, two here.
        fragments = new WizardFragment[]{familyAndMotiveFragment, recordsFragment};
        dottedProgressBar.setDotCount(fragments.length);
        switchFragment(fragments[0]);
    }

    @Override
    public void onFamilyMemberSelected(Patient patient) {
        familyMember = patient;
        familyAndMotiveArgs.putParcelable("EXTRA_FAMILY_MEMBER", patient);
    }

    @Override
    public void onMotiveChanged(String newMotive) {
        motive = newMotive;
        familyAndMotiveArgs.putString("EXTRA_MOTIVE", newMotive);
    }

    @Override
    public void onReady() {
        // A cached group is handed over directly. Otherwise the two chained requests below run.
        if (familyGroup != null) {
            familyAndMotiveFragment.setFamilyGroup(familyGroup);
        } else {
            loadFamilyGroup();
        }
    }

    private void loadFamilyGroup() {
        final PatientsService patientsService = ServiceGenerator.createService(PatientsService.class,
                SessionHelper.getInstance().getCredentials(this), this);
        patientsService.getCurrent().enqueue(new Callback<Patient>() {
            @Override
            public void onResponse(Call<Patient> call, Response<Patient> response) {
                Patient currentPatient = response.body();
                // An HTTP error or empty body only shows a toast. The fragment stays without a
                // family group until `onReady` comes again.
                if (!response.isSuccessful() || currentPatient == null) {
                    ErrorsHelper.showShort(PreCallWizardActivity.this, R.string.error_try_again);
                    return;
                }
                // With no patient preselected, the logged-in patient becomes the default.
                // `onFamilyMemberSelected` also records that patient in the arguments Bundle.
                if (familyMember == null) {
                    familyAndMotiveFragment.setFamilyMember(currentPatient);
                    onFamilyMemberSelected(currentPatient);
                }
                // The second request depends on the first: it uses the family group reference from
                // the current patient's response.
                patientsService.familyGroup(currentPatient.getFamilyGroup()).enqueue(new Callback<FamilyGroup>() {
                    @Override
                    public void onResponse(Call<FamilyGroup> call, Response<FamilyGroup> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            familyGroup = response.body().getMembers();
                            familyAndMotiveFragment.setFamilyGroup(familyGroup);
                        } else {
                            ErrorsHelper.showShort(PreCallWizardActivity.this, R.string.error_try_again);
                        }
                    }

                    @Override
                    public void onFailure(Call<FamilyGroup> call, Throwable t) {
                        Log.d("PreCallWizardActivity", t.toString());
                        // A null listener is passed here, so nothing in this class reacts when the
                        // dialog is dismissed or retried.
                        ErrorsHelper.showConnectionErrorDialog(PreCallWizardActivity.this, call, this, null);
                    }
                });
            }

            @Override
            public void onFailure(Call<Patient> call, Throwable t) {
                Log.d("PreCallWizardActivity", t.toString());
                ErrorsHelper.showConnectionErrorDialog(PreCallWizardActivity.this, call, this, null);
            }
        });
    }

    @Override
    protected void onWizardEnd() {
        // When both extras are present, the doctor takes precedence over the specialty. Both
        // branches pass the final family member, motive and records.
        if (doctor != null) {
            CallActivity.start(this, UserType.PATIENT, doctor, familyMember, motive, recordsFragment.getRecords());
        } else {
            CallActivity.start(this, specialty, familyMember, motive, recordsFragment.getRecords());
        }
        finish();
    }

    @Override
    UserFAQS getActivityUserType() {
        return UserFAQS.PATIENT;
    }
}
