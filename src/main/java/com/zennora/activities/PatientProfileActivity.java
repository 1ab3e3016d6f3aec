/*
 * Shows the signed-in patient's profile. load fetches the current patient from the patients
 * service, then starts this activity with that patient as a parcelled extra. onCreate reads the
 * patient from saved state or the intent, finishes at once if there is none, and fills the name,
 * picture, gender, age, remaining calls and mail slots. Tapping the family group slot fetches the
 * group and lists its members in a dialog, which is then kept and shown again on later taps.
 */
package com.zennora.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ar.com.euda.views.CircleImageView;
import ar.com.euda.views.ProfileSlot;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennora.adapters.FamilyGroupAdapter;
import com.zennora.dev.R;
import com.zennora.endpoints.PatientsService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.FamilyGroup;
import com.zennora.models.Gender;
import com.zennora.models.Patient;
import com.zennora.session.SessionHelper;
import com.zennora.util.ErrorsHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PatientProfileActivity extends ProfileActivity {

  /**
   * Key for the patient in both the launch intent and saved instance state.
   */
  private static final String EXTRA_PATIENT = "com.zennora.activities.EXTRA_PATIENT";

  Patient currentPatient;
  /**
   * Cached after the first successful fetch. While it is null, each tap fetches again, including
   * after a failed request.
   */
  MaterialDialog familiarGroupDialog;

  /**
   * Private, so load is the only way in, and it supplies the freshly fetched patient.
   */
  private static void start(Activity activity, Patient currentPatient) {
    Intent intent = new Intent(activity, PatientProfileActivity.class);
    intent.putExtra(EXTRA_PATIENT, currentPatient);
    activity.startActivity(intent);
  }

  /**
   * The caller's progress dialog covers the request. A non-2xx response shows a short error and
   * leaves the caller where it is.
   */
  public static void load(LADActivity context) {
    context.showProgressDialog(true);
    PatientsService patientsService = ServiceGenerator.createService(PatientsService.class, SessionHelper.getInstance().getCredentials(context), context);
    Call<Patient> patientCall = patientsService.getCurrent();
    patientCall.enqueue(new Callback<Patient>() {
      @Override
      public void onResponse(Call<Patient> call, Response<Patient> response) {
        context.showProgressDialog(false);
        if (response.isSuccessful()) {
          Patient currentPatient = response.body();
          PatientProfileActivity.start(context, currentPatient);
        } else {
          ErrorsHelper.showShort(context, R.string.error_loading_profile);
        }
      }

      @Override
      public void onFailure(Call<Patient> call, Throwable t) {
        // The error dialog receives the call and this callback. onRetry only turns the progress
        // dialog back on, and the progress dialog is hidden right after the error dialog is
        // requested.
        ErrorsHelper.showConnectionErrorDialog(context, call, this, new ErrorsHelper.ConnectionErrorDismiss() {
          @Override
          public void onDismiss() {

          }

          @Override
          public void onRetry() {
            context.showProgressDialog(true);
          }
        });
        context.showProgressDialog(false);
      }
    });
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Only a loaded patient is saved; onCreate prefers this copy to the intent extra when the
    // activity is recreated.
    if (currentPatient != null) {
      outState.putParcelable(EXTRA_PATIENT, currentPatient);
    }
    super.onSaveInstanceState(outState);
  }

  private void init(Bundle bundle) {
    // A bundle without the patient also gives null, which onCreate treats as nothing to show.
    if (bundle != null) {
      currentPatient = bundle.getParcelable(EXTRA_PATIENT);
    } else {
      currentPatient = null;
    }
  }

  @Override
  LADToolbarActivity.UserFAQS getActivityUserType() {
    return LADToolbarActivity.UserFAQS.PATIENT;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate so currentPatient is already set when the parent class sets up.
    init(savedInstanceState != null ? savedInstanceState : this.getIntent().getExtras());
    super.onCreate(savedInstanceState);

    setContentView(R.layout.profile_screen_patient);

    // Without a patient there is nothing to bind, so the activity closes before touching any
    // views.
    if (currentPatient == null) {
      finish();
      return;
    }

    TextView profileName = (TextView) findViewById(R.id.profile_name);
    profileName.setText(currentPatient.getName());
    CircleImageView profilePic = (CircleImageView) findViewById(R.id.profile_picture);

    // A null or empty image string loads the placeholder itself. Otherwise the remote image loads,
    // with the placeholder shown until it arrives.
    if (currentPatient.getImage() == null || currentPatient.getImage().isEmpty()) {
      RequestCreator requestCreator = Picasso.with(this).load(R.drawable.profile_pic_placeholder);
      requestCreator.placeholder(R.drawable.profile_pic_placeholder);
      requestCreator.into(profilePic);
    } else {
      RequestCreator requestCreator=Picasso.with(this).load(currentPatient.getImage());
      requestCreator.placeholder(R.drawable.profile_pic_placeholder);
      requestCreator.into(profilePic);
    }

    ProfileSlot genreSlot = (ProfileSlot) findViewById(R.id.genre_slot);
    // Any gender value other than the string of Gender.M, null included, shows the female label.
    if (Gender.M.toString().equals(currentPatient.getGender())) {
      genreSlot.setText(getString(R.string.profile_gender_M));
    } else {
      genreSlot.setText(getString(R.string.profile_gender_F));
    }

    ProfileSlot ageSlot = (ProfileSlot) findViewById(R.id.age_slot);
    ageSlot.setText(getString(R.string.profile_age, currentPatient.getAge()));

    int callsLeft = currentPatient.getCallsLeft();
    String availableCallsString;
    // Exactly 1 uses the singular string. Zero and every other count use the plural one, for
    // example 3 gives profile_calls formatted with 3.
    if (callsLeft == 1) {
      availableCallsString = getString(R.string.profile_calls_one, callsLeft);
    } else {
      availableCallsString = getString(R.string.profile_calls, callsLeft);
    }
    ProfileSlot availableCallsSlot = (ProfileSlot) findViewById(R.id.available_calls_slot);
    availableCallsSlot.setText(availableCallsString);

    ProfileSlot mailSlot = (ProfileSlot) findViewById(R.id.mail_slot);
    mailSlot.setText(currentPatient.getEmail());

    findViewById(R.id.familiar_group_slot).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showFamilyGroupDialog();
      }
    });

    findViewById(R.id.logout_button).setOnClickListener(onLogOutListener);
  }

  /**
   * Shows the cached dialog again without a request; otherwise it fetches the patient's family
   * group and builds the dialog.
   */
  private void showFamilyGroupDialog() {
    if (familiarGroupDialog != null) {
      familiarGroupDialog.show();
      return;
    }
    showProgressDialog(true);
    PatientsService patientsService = ServiceGenerator.createService(PatientsService.class, SessionHelper.getInstance().getCredentials(this), this);
    Call<FamilyGroup> call = patientsService.familyGroup(currentPatient.getFamilyGroup());
    call.enqueue(new Callback<FamilyGroup>() {
      @Override
      public void onResponse(Call<FamilyGroup> call, Response<FamilyGroup> response) {
        if (response.isSuccessful()) {
          FamilyGroup familyGroup = response.body();
          FamilyGroupAdapter adapter = new FamilyGroupAdapter();
          adapter.setFamilyGroup(familyGroup.getMembers());
          familiarGroupDialog = new MaterialDialog.Builder(PatientProfileActivity.this)
                  .title(getBaseContext().getString(R.string.family_group).toUpperCase())
                  .adapter(adapter, null)
                  .positiveText("OK").show();
        } else {
          ErrorsHelper.showShort(PatientProfileActivity.this, R.string.error_try_again);
        }
        // The progress dialog is hidden after both successful and error responses.
        showProgressDialog(false);
      }

      @Override
      public void onFailure(Call<FamilyGroup> call, Throwable t) {
        // As in load, onRetry only shows the progress dialog again, and the dialog is hidden once
        // the error dialog has been requested.
        ErrorsHelper.showConnectionErrorDialog(PatientProfileActivity.this, call, this, new ErrorsHelper.ConnectionErrorDismiss() {
          @Override
          public void onDismiss() {

          }

          @Override
          public void onRetry() {
            showProgressDialog(true);
          }
        });

        showProgressDialog(false);
      }
    });
  }
}
