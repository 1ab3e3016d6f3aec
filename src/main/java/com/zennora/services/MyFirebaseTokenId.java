/*
 * Keeps the push device token in local preferences and registers it with the backend using the
 * current session credentials. saveAndUpdateToken stores the token first and then calls
 * updateToken. The asynchronous result of updateToken marks the stored token as updated or as
 * failed, so the preferences record whether the last upload succeeded.
 */
package com.zennora.services;

import android.content.Context;
import android.util.Log;

import com.auth0.android.result.Credentials;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.endpoints.UsersService;
import com.zennora.session.SessionHelper;
import com.zennora.util.SharedPreferences.FirebasePreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseTokenId {
    private static String TAG = "MyFirebaseTokenId";

    public static void saveAndUpdateToken(Context context, String refreshedToken) {
        Log.d(TAG, "Refreshed token");

        // Saved before the upload, so the token is kept even when the upload fails or is skipped.
        new FirebasePreferences(context).saveToken(refreshedToken);

        updateToken(context, refreshedToken);
    }

    public static void updateToken(final Context context, String token) {
        Credentials credentials = SessionHelper.getInstance().getCredentials(context);
        // With no ID token the upload is skipped, and neither tokenUpdated nor tokenFailedToUpdate
        // is called.
        if (credentials.getIdToken() == null) { return; }
        UsersService service = ServiceGenerator.createService(UsersService.class, credentials, context);
        Call<Void> call = service.setDeviceToken(token);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Any 2xx status counts as success. Other statuses and network failures both go to
                // failedToUpdate.
                if (response.isSuccessful()) {
                    Log.d(TAG, "Device token updated");
                    new FirebasePreferences(context).tokenUpdated();
                    return;
                }
                failedToUpdate(context, response.message());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                failedToUpdate(context, t.toString());
            }
        });
    }

    /**
     * Shared failure path: it logs the HTTP message or exception text and marks the stored token
     * as not updated.
     */
    private static void failedToUpdate(Context context, String message) {
        Log.e(TAG, message);
        new FirebasePreferences(context).tokenFailedToUpdate();
    }
}
