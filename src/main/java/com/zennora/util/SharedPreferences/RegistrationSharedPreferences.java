/*
 * Static helpers that store registration progress and the do-not-disturb flag under fixed keys in
 * the app's default preferences. saveStatus writes the login data as JSON plus a tag, and
 * loadStatus and getTag read them back. thereIsRegistrationInProcess checks that the JSON key is
 * non-empty, and deleteStatus clears both keys. The DND setter also logs an analytics event.
 */
package com.zennora.util.SharedPreferences;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.auth0.android.result.Credentials;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zennora.models.FirstTimeLoginDataHolder;
import com.zennora.models.UserType;
import com.zennora.session.SessionHelper;
import com.zennora.util.Exclusion;
import com.zennora.util.analytics.EventLogger;

import java.util.HashMap;

/**
 * Persists the state of the first time login flow, and the do not disturb flag, in the default
 * shared preferences.
 */
public class RegistrationSharedPreferences {
    public static void saveStatus(Context context, FirstTimeLoginDataHolder firstTimeLoginDataHolder, String tag) {
        /* If Auth0 credentials are available they are saved in the session */
        Credentials auth0Credential = firstTimeLoginDataHolder.getCredentials();

        // Credentials, when present, are saved to the session as a patient login before the holder
        // is serialized.
        if (auth0Credential != null)
            SessionHelper.getInstance().saveCredentials(context, auth0Credential, UserType.PATIENT);

        // The exclusion strategy applies only to serialization, so fields it skips are absent from
        // the stored JSON.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.addSerializationExclusionStrategy(new Exclusion());
        Gson gson = gsonBuilder.create();

        saveString(context, "firstTimeLoginDataHolder_key", gson.toJson(firstTimeLoginDataHolder));
        saveString(context, "tag_key", tag);

        firstTimeLoginDataHolder.setCredentials(auth0Credential);
    }

    public static FirstTimeLoginDataHolder loadStatus(Context context) {
        String fisrtTimeLoginStatus = RegistrationSharedPreferences.getString(context, "firstTimeLoginDataHolder_key");

        // The exclusion strategy used in saveStatus affects only writing, so a plain Gson reads
        // the stored JSON.
        Gson gson = new Gson();
        FirstTimeLoginDataHolder firstTimeLoginDataHolder = gson.fromJson(fisrtTimeLoginStatus, FirstTimeLoginDataHolder.class);

        return firstTimeLoginDataHolder;
    }

    public static String getTag(Context context) {
        return RegistrationSharedPreferences.getString(context, "tag_key");
    }

    public static void deleteStatus(Context context) {
        removeString(context, "firstTimeLoginDataHolder_key");
        removeString(context, "tag_key");
    }

    public static boolean thereIsRegistrationInProcess(Context context) {
        String fisrtTimeLoginStatus = RegistrationSharedPreferences.getString(context, "firstTimeLoginDataHolder_key");

        // The private string getter returns an empty string for a missing key, so a status that
        // was never saved, or was deleted, reads as no registration in progress.
        if (fisrtTimeLoginStatus.isEmpty())
            return false;

        return true;
    }

    public static void setDND(Context context, boolean status) {
        Log.d("DND", "Set DND " + status);
        saveBool(context, "do_not_disturb", status);
        HashMap<String, String> eventInfo = new HashMap<>();
        // The status goes into the event's info map as the text "true" or "false".
        eventInfo.put("DND_status", status? "true" : "false");
        EventLogger.get().log(context, EventLogger.Event.doctor_cambiando_de_estado, "EVENT", eventInfo);
    }
    public static boolean getDND(Context context) {
        // A missing flag reads as false. The preference is read once for the log and again for the
        // result.
        Log.d("DND", "Get DND " + getBool(context, "do_not_disturb"));
        return getBool(context, "do_not_disturb");
    }

    private static void saveString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    private static void removeString(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }

    /**
     * Unlike BasePreferences, a missing string reads as an empty string rather than null, which
     * thereIsRegistrationInProcess relies on.
     */
    private static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    private static void saveBool(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    private static boolean getBool(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
}
