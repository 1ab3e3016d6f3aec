/*
 * Shows the patient a list of medical specialties read from the session, with a COVID entry placed
 * first, and routes each tap either to the coronavirus web view or to the pre-call wizard. If the
 * stored list is missing or empty, a try-again dialog opens instead. Pressing try again requests
 * the current patient, saves that patient's provider into the session and rebuilds the list, while
 * cancel closes the screen. Going back also resets the app language through the locale helper.
 */
package com.zennora.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennora.activities.webViewActivity.CoronavirusActivity;
import com.zennora.adapters.SpecialtyAdapter;
import com.zennora.dataControllers.SpecialtyController;
import com.zennora.dev.R;
import com.zennora.dialogs.BasicTryAgainDialog;
import com.zennora.endpoints.PatientsService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.Patient;
import com.zennora.models.Specialty;
import com.zennora.session.SessionHelper;
import com.zennora.util.LocaleHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpecialtySelectorActivity extends LADToolbarActivity implements BasicTryAgainDialog.Listener {

    /**
     * Assigned in onCreate before the first showSupportedSpecialties call, which sets its adapter;
     * try-again retries reuse the same view.
     */
    private RecyclerView recyclerView;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SpecialtySelectorActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specialty_selector_screen);

        recyclerView = (RecyclerView) findViewById(R.id.specialties_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Runs only after the recycler view and its layout manager are set up, because it may
        // attach an adapter straight away.
        showSupportedSpecialties();

        Button searchDoctors = (Button) findViewById(R.id.search_doctor_button);
        searchDoctors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchDoctorActivity.start(SpecialtySelectorActivity.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_button, menu);

        MenuItem profileItem = menu.findItem(R.id.action_show_profile);
        profileItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientProfileActivity.load(SpecialtySelectorActivity.this);
            }
        });

        return true;
    }

    @Override
    public void onBackPressed() {
        // The language reset runs after the default back handling has started closing this screen.
        super.onBackPressed();
        LocaleHelper.getInstance().resetLanguage();
    }

    @Override
    LADToolbarActivity.UserFAQS getActivityUserType() {
        return UserFAQS.PATIENT;
    }


    @Override
    public void onTryAgainPress() {
        // Builds the service with the credentials stored in the session, so the request runs as
        // the signed-in patient.
        PatientsService service = ServiceGenerator.createService(PatientsService.class,
                SessionHelper.getInstance().getCredentials(this), this);
        Call<Patient> patientCall = service.getCurrent();

        patientCall.enqueue(new Callback<Patient>() {
            @Override
            public void onResponse(Call<Patient> call, Response<Patient> response) {
                Patient patient = response.body();
                // A successful response with an empty body is treated as a failure and reopens the
                // dialog, so retries continue until data arrives or the user cancels.
                if (response.isSuccessful() && patient != null) {
                    // The provider is saved before the list is rebuilt, and the rebuild then reads
                    // the specialties from the session again.
                    SessionHelper.getInstance().saveProvider(SpecialtySelectorActivity.this, patient.getProvider());
                    showSupportedSpecialties();
                } else {
                    showTryAgainDialog();
                }

            }

            @Override
            public void onFailure(Call<Patient> call, Throwable t) {
                Log.e("SpecialtySelector", t.toString());
                showTryAgainDialog();
            }
        });
    }

    @Override
    public void onCancelPress() {
        finish();
    }

    private void showSupportedSpecialties() {
        List<Specialty> specialties = SessionHelper.getInstance().getSupportedSpecialties(this);

        // A null list and an empty list are handled alike, so the retry path is the only way
        // forward when nothing is stored.
        if (specialties == null || specialties.isEmpty()) {
            showTryAgainDialog();
        } else {

            // Inserts the COVID entry at index 0 of the list returned by the session, shifting the
            // rest; a stored list of three specialties shows four rows with COVID on top.
            specialties.add(0, SpecialtyController.getInstance(this).getCovidSpecialty());
            SpecialtyAdapter adapter = new SpecialtyAdapter(specialties);
            recyclerView.setAdapter(adapter);
            adapter.setActionCallback(new SpecialtyAdapter.ActionCallback() {
                @Override
                public void onItemClicked(Specialty specialty) {
                    // The COVID row is recognised by comparing its name with the localized
                    // coronavirus string, so any specialty with that exact name opens the web
                    // view.
                    if (specialty.getName().equals(SpecialtySelectorActivity.this.getString(R.string.coronavirus))) {
                        CoronavirusActivity.start(SpecialtySelectorActivity.this, specialty,
                                SessionHelper.getInstance().getProviderHeader(SpecialtySelectorActivity.this));
                    } else {
                        PreCallWizardActivity.start(SpecialtySelectorActivity.this, specialty);
                    }
                }
            });
        }
    }

    /**
     * Builds a new dialog on each call and registers this activity as its listener for the
     * try-again and cancel callbacks.
     */
    private void showTryAgainDialog() {
        BasicTryAgainDialog tryAgainDialog = new BasicTryAgainDialog();
        tryAgainDialog.setListener(this);
        tryAgainDialog.setTitle(getString(R.string.empty_specialty_list));
        tryAgainDialog.show(getSupportFragmentManager(), "BasicTryAgainDialog");
    }
}
