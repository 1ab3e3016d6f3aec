/*
 * A base for profile screens that provides the log-out action through `onLogOutListener`, which
 * subclasses attach to a view. For a doctor, log out fires a server logout request without waiting
 * for it and unsubscribes from Firebase topics. For every user it then clears the session, opens
 * `SelectorActivity` and finishes the task's activities.
 */
package com.zennora.activities;

import android.view.View;

import com.zennora.endpoints.DoctorsService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.UserType;
import com.zennora.session.SessionHelper;
import com.zennora.util.FirebaseTopicSubscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A user's profile screen, with the log out.
 */
public abstract class ProfileActivity extends LADToolbarActivity {

    protected View.OnClickListener onLogOutListener = view -> logOut();

    private void logOut() {
        SessionHelper session = SessionHelper.getInstance();
        if (session.getUserType(this) == UserType.DOCTOR) {
            // The service is built with credentials read before `session.clear` below. The request
            // carries the doctor's credentials only because of that order.
            ServiceGenerator.createService(DoctorsService.class, session.getCredentials(this), this)
                    .logout().enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                        }
                    });
            FirebaseTopicSubscribe.unsubscribe();
        }
        session.clear(this);
        SelectorActivity.start(this);
        // `SelectorActivity` is started first. Then `finishAffinity` closes this activity and
        // those below it in the task, so Back cannot return to logged-in screens.
        finishAffinity();
    }
}
