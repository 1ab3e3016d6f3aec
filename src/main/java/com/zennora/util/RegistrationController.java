/*
 * Drives patient sign-up: it stores the new credentials and registration data in the session,
 * sends a create-patient request and reports the outcome to a Listener. A created patient is
 * checked against the provider's minimum age and the defaulter flag before the session is
 * completed and Firebase token registration starts. Removing the listener makes later responses be
 * ignored, so a screen can detach while the request is in flight. The static helpers save a
 * logged-in patient's session and push the stored Firebase token to the server.
 */
package com.zennora.util;

import android.content.Context;
import android.util.Log;

import com.auth0.android.result.Credentials;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zennora.endpoints.PatientsService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.endpoints.UsersService;
import com.zennora.models.Affiliate;
import com.zennora.models.BodyCreateAffiliate;
import com.zennora.models.FirstTimeLoginDataHolder;
import com.zennora.models.LADServerError;
import com.zennora.models.Patient;
import com.zennora.models.PersonalInformation;
import com.zennora.models.UserType;
import com.zennora.session.Auth0Controller;
import com.zennora.session.SessionHelper;
import com.zennora.util.SharedPreferences.FirebasePreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationController {
    /**
     * Null after removeListener; every asynchronous callback checks it before reporting.
     */
    private Listener listener;
    /**
     * Set by startSignUp and read by finishSignUp to build the request body, so it must be set
     * before the request is built.
     */
    private PersonalInformation personalInformation;

    public RegistrationController(Listener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    /**
     * The session is marked as creating a patient before the request is sent, and marked created
     * only when a successful response arrives.
     */
    public void startSignUp(Context context, FirstTimeLoginDataHolder data, PersonalInformation personalInformation) {
        this.personalInformation = personalInformation;
        SessionHelper session = SessionHelper.getInstance();
        session.saveCredentials(context, data.getCredentials(), UserType.PATIENT);
        session.creatingPatient(context);
        session.saveRegistrationData(context, personalInformation);
        finishSignUp(context, data);
    }

    /**
     * Only logs when no token is stored; otherwise it sends the token with the session's saved
     * credentials, and both the response and a failure are only logged.
     */
    public static void registerFirebaseToken(Context context) {
        FirebasePreferences firebasePreferences = new FirebasePreferences(context);
        String firebaseToken = firebasePreferences.getToken();
        if (firebaseToken != null) {
            UsersService users = ServiceGenerator.createService(
                    UsersService.class,
                    SessionHelper.getInstance().getCredentials(context),
                    context);
            Log.d("RegistrationController", "sending firebase token");
            Call<Void> call = users.setDeviceToken(firebaseToken);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    Log.d("RegistrationController", "setDeviceToken: " + response.message());
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Log.d("RegistrationController", "no internet to save firebase token");
                }
            });
        } else {
            Log.d("RegistrationController", "firebase token is null");
        }
    }

    /**
     * Credentials are written to the session before registerFirebaseToken runs, because it builds
     * its service from the session's credentials.
     */
    public static void saveData(Context context, Credentials credentials, Patient patient) {
        SessionHelper session = SessionHelper.getInstance();
        session.saveCredentials(context, credentials, UserType.PATIENT);
        session.setSessionStatus(context, SessionHelper.SessionStatus.LOGIN);
        session.saveProvider(context, patient.getProvider());

        Auth0Controller.getInstance(context).saveCredentials(credentials);
        registerFirebaseToken(context);

    }

    private void continueToPermissions(Context context, Credentials credentials, Patient patient) {
        saveData(context, credentials, patient);
        if (listener != null) {
            listener.onLoginSuccess();
        }
    }

    /**
     * The request body combines the affiliate's document data, the provider id and the personal
     * details kept by startSignUp.
     */
    private void finishSignUp(Context context, FirstTimeLoginDataHolder data) {
        Credentials credentials = data.getCredentials();
        PatientsService patients = ServiceGenerator.createService(PatientsService.class, credentials, context);
        Affiliate affiliate = data.getAffiliate();
        BodyCreateAffiliate createAffiliate =
                new BodyCreateAffiliate(affiliate.getDocumentNumber(),
                        affiliate.getValidator(),
                        data.getProviderLoginInfo().getId(),
                        personalInformation.getPhoneNumber(),
                        personalInformation.getGender(),
                        personalInformation.getEpochDate(),
                        personalInformation.getFullName());
        Call<Patient> createPatientCall = patients.create(createAffiliate);
        createPatientCall.enqueue(new Callback<Patient>() {
            @Override
            public void onResponse(Call<Patient> call, Response<Patient> response) {
                if (listener == null) {
                    // desconectado
                    return;
                }
                // On success the patient is first marked created; the minimum-age check takes
                // precedence over the defaulter check, and only a patient passing both reaches
                // saveData and onLoginSuccess.
                if (response.isSuccessful()) {
                    Patient patient = response.body();
                    SessionHelper.getInstance().patientCreated(context);
                    if (patient.isNotOldEnough(data.getProviderLoginInfo().getMinAge())) {
                        listener.onYoungPatient();
                    } else if (patient.isDefaulter()) {
                        listener.onDefaulterPatient();
                    } else {
                        continueToPermissions(context, credentials, response.body());
                    }
                } else if (response.code() != 200) {
                    Gson gson = new GsonBuilder().create();
                    try {
                        LADServerError serverError = gson.fromJson(response.errorBody().string(),
                                LADServerError.class);
                        switch (serverError.getType()) {
                            case PS_SERVICE_DOWN_ERROR:
                            case PS_AFFILIATE_ERROR:
                                listener.onCreatingError(serverError.toUserString(context));
                                break;
                            default:
                                listener.onCreatingError();
                                break;
                        }

                    } catch (Exception e) {
                        listener.onCreatingError();
                    }

                }
            }

            @Override
            public void onFailure(Call<Patient> call, Throwable t) {
                if (listener != null) {
                    // Hands the call and this same callback to the listener so it can retry; they
                    // match the parameters of ErrorsHelper.showConnectionErrorDialog, which clones
                    // the call and enqueues the callback.
                    listener.onFailedToCreatePatient(call, this);
                }
            }
        });
    }

    /**
     * Sign-up outcomes, delivered only while a listener is attached.
     */
    public interface Listener {

        void onFailedToCreatePatient(Call patientCreationCall, Callback callback);

        void onCreatingError();

        void onCreatingError(String err);

        void onLoginSuccess();

        void onYoungPatient();

        void onDefaulterPatient();

    }

}
