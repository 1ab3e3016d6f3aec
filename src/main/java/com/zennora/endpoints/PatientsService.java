/*
 * Patient-related HTTP calls as a Retrofit interface; each method returns an unexecuted Call that
 * the caller runs with execute or enqueue, and paths without a leading slash resolve against the
 * base URL.
 */
package com.zennora.endpoints;

import com.zennora.models.BodyCreateAffiliate;
import com.zennora.models.FamilyGroup;
import com.zennora.models.LoginAttempt;
import com.zennora.models.Patient;
import com.zennora.models.ProviderLoginInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PatientsService {

    @GET("patient/auth")
    Call<Patient> login();

    /**
     * create and createPS send the same body type to the same path, so on the wire the two calls
     * are identical.
     */
    @POST("patient")
    Call<Patient> create(@Body BodyCreateAffiliate body);

    @POST("patient")
    Call<Patient> createPS(@Body BodyCreateAffiliate body);

    @GET("familygroup/{id}")
    Call<FamilyGroup> familyGroup(@Path("id") String id);

    @GET("me")
    Call<Patient> getCurrent();

    @GET("patient/provider")
    Call<ProviderLoginInfo> getProvider();

    @POST("loginAttempt/failed")
    Call<Void> reportLoginAttempt(@Body LoginAttempt body);

}
