/*
 * Loads the specialties with the logged-in session's credentials and reports them through a
 * DataControllerCallback; the COVID specialty is built locally instead.
 */
package com.zennora.dataControllers;

import android.content.Context;

import com.zennora.dev.R;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.endpoints.SpecialtyService;
import com.zennora.models.Specialty;
import com.zennora.session.SessionHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The specialties: those the API offers, and the COVID entry the app adds on its own.
 */
public class SpecialtyController {

    /** COVID consultations go to general medicine. */
    private static final String COVID_REAL_ID = "1";

    private static SpecialtyController instance;
    private final Context context;

    /**
     * The first call keeps the application context; later calls return the same instance and
     * ignore their argument.
     */
    public static SpecialtyController getInstance(Context context) {
        if (instance == null) {
            instance = new SpecialtyController(context.getApplicationContext());
        }
        return instance;
    }

    private SpecialtyController(Context context) {
        this.context = context;
    }

    /**
     * The context passed here is used for the credentials and the service rather than the stored
     * one, so a session must exist when this is called.
     */
    public void getAllSpecialties(Context context, DataControllerCallback<List<Specialty>> callback) {
        SpecialtyService service = ServiceGenerator.createService(SpecialtyService.class,
                SessionHelper.getInstance().getCredentials(context), context);
        service.getAllSpecialties().enqueue(new Callback<List<Specialty>>() {
            @Override
            public void onResponse(Call<List<Specialty>> call, Response<List<Specialty>> response) {
                if (response.isSuccessful()) {
                    // A 2xx answer passes the body through, while a non-2xx answer reports the
                    // HTTP status message.
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<Specialty>> call, Throwable t) {
                // A network or parsing failure reports the exception's message.
                callback.onFailure(t.getMessage());
            }
        });
    }

    /**
     * A new object is built on each call and is never sent to the API list; the label comes from a
     * string resource, and the last four constructor arguments are null.
     */
    public Specialty getCovidSpecialty() {
        return new Specialty("covid", COVID_REAL_ID, context.getString(R.string.coronavirus), null, null, null, null);
    }
}
