/*
 * Stores the signed-in user's session in one private SharedPreferences file, each value as a Gson
 * JSON string under a fixed key. One lazily created instance serves the app. It holds no Context,
 * so each call passes one and the preferences are looked up again. Writes go through save and
 * reads through load; every read parses the stored JSON anew, so it sees the last applied write.
 */
package com.zennora.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.auth0.android.result.Credentials;
import com.google.gson.Gson;
import com.zennora.models.Doctor;
import com.zennora.models.PersonalInformation;
import com.zennora.models.Provider;
import com.zennora.models.Specialty;
import com.zennora.models.UserType;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's session (credentials, user type, doctor or provider) in SharedPreferences.
 */
public class SessionHelper {

    /**
     * Gson writes an enum as its constant name, so the status key holds a quoted name.
     */
    public enum SessionStatus { LOGIN, CREATING_PATIENT }

    private static final String FILE = "session";
    private static SessionHelper instance;
    private final Gson gson = new Gson();

    /**
     * Created on the first call; later calls return the same object.
     */
    public static SessionHelper getInstance() {
        if (instance == null) {
            instance = new SessionHelper();
        }
        return instance;
    }

    private SessionHelper() {}

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * A null value is written as a null string instead of JSON. apply() updates the in-memory
     * preferences at once and writes to disk later.
     */
    private void save(Context context, String key, Object value) {
        preferences(context).edit().putString(key, value == null ? null : gson.toJson(value)).apply();
    }

    /**
     * Returns null when the key was never written. The class passed must match the class the value
     * was saved from.
     */
    private <T> T load(Context context, String key, Class<T> type) {
        String json = preferences(context).getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    /**
     * The saved credentials; without a session, credentials with no tokens.
     */
    public Credentials getCredentials(Context context) {
        Credentials credentials = load(context, "credentials", Credentials.class);
        // With no saved session the caller gets a Credentials with all fields null instead of
        // null, so it can ask for tokens without a null check.
        return credentials != null ? credentials : new Credentials(null, null, null, null, null);
    }

    /**
     * Two separate edits: the credentials first, then the user type.
     */
    public void saveCredentials(Context context, Credentials credentials, UserType userType) {
        save(context, "credentials", credentials);
        save(context, "userType", userType);
    }

    public UserType getUserType(Context context) {
        return load(context, "userType", UserType.class);
    }

    public void setSessionStatus(Context context, SessionStatus status) {
        save(context, "status", status);
    }

    public SessionStatus getSessionStatus(Context context) {
        return load(context, "status", SessionStatus.class);
    }

    public void saveDoctor(Context context, Doctor doctor) {
        save(context, "doctor", doctor);
    }

    public Doctor getDoctor(Context context) {
        return load(context, "doctor", Doctor.class);
    }

    public void saveProvider(Context context, Provider provider) {
        save(context, "provider", provider);
    }

    /**
     * Copies into a fresh list, so callers may change it. Returns an empty list when no provider
     * is saved or the provider lists no specialties.
     */
    public List<Specialty> getSupportedSpecialties(Context context) {
        Provider provider = load(context, "provider", Provider.class);
        List<Specialty> specialties = new ArrayList<>();
        if (provider != null && provider.getSupportedSpecialties() != null) {
            specialties.addAll(provider.getSupportedSpecialties());
        }
        return specialties;
    }

    /**
     * Each provider getter loads and parses the saved provider again, and returns null when none
     * is saved.
     */
    public String getProviderHeader(Context context) {
        Provider provider = load(context, "provider", Provider.class);
        return provider == null ? null : provider.getHeader();
    }

    public String getProviderEmergencyCall(Context context) {
        Provider provider = load(context, "provider", Provider.class);
        return provider == null ? null : provider.getEmergencyCall();
    }

    public String getProviderName(Context context) {
        Provider provider = load(context, "provider", Provider.class);
        return provider == null ? null : provider.getName();
    }

    public void creatingPatient(Context context) {
        setSessionStatus(context, SessionStatus.CREATING_PATIENT);
    }

    public void saveRegistrationData(Context context, PersonalInformation personalInformation) {
        save(context, "registrationData", personalInformation);
    }

    /**
     * Drops only the registration data and leaves the session status as it was.
     */
    public void patientCreated(Context context) {
        preferences(context).edit().remove("registrationData").apply();
    }

    /**
     * Removes every key in the file, including the credentials and the status.
     */
    public void clear(Context context) {
        preferences(context).edit().clear().apply();
    }
}
