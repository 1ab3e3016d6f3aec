/*
 * Fetches the provider list with an unauthenticated service and maps the HTTP outcome to the
 * success or failure branch of a DataControllerCallback.
 */
package com.zennora.dataControllers;

import android.content.Context;

import com.zennora.endpoints.ProviderService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.ProviderLoginInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The providers a patient can register with, asked before login (no credentials).
 */
public class ProviderServiceController {

    private static ProviderServiceController instance;
    private final Context context;

    /**
     * The first call creates the instance with the application context, so it can outlive any
     * activity; later calls ignore their argument.
     */
    public static ProviderServiceController getInstance(Context context) {
        if (instance == null) {
            instance = new ProviderServiceController(context.getApplicationContext());
        }
        return instance;
    }

    private ProviderServiceController(Context context) {
        this.context = context;
    }

    /**
     * The callback runs once, when the request finishes.
     */
    public void getProviderList(DataControllerCallback<List<ProviderLoginInfo>> callback) {
        ProviderService service = ServiceGenerator.createService(ProviderService.class, context);
        service.getProviderList().enqueue(new Callback<List<ProviderLoginInfo>>() {
            @Override
            public void onResponse(Call<List<ProviderLoginInfo>> call, Response<List<ProviderLoginInfo>> response) {
                if (response.isSuccessful()) {
                    // Any 2xx answer counts as success, and the body is passed on as it came.
                    callback.onSuccess(response.body());
                } else {
                    // A non-2xx answer reports the HTTP status message as the failure.
                    callback.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<ProviderLoginInfo>> call, Throwable t) {
                // Transport errors, such as a timeout, report the exception message.
                callback.onFailure(t.getMessage());
            }
        });
    }
}
