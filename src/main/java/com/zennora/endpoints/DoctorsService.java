/*
 * Retrofit declarations for the signed-in doctor's own record: read, update, logout,
 * do-not-disturb and availability for pending consultations. It also declares calls that fetch,
 * search or list doctors.
 */
package com.zennora.endpoints;

import com.zennora.models.AvailableForPendingCallsBody;
import com.zennora.models.DndBodyRequest;
import com.zennora.models.Doctor;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DoctorsService {
    @GET("me")
    Call<Doctor> getCurrent();

    @POST("logout")
    Call<Object> logout();

    @PUT("me")
    Call<Object> update(@Body Object fields);

    @GET("doctor/{id}")
    Call<Doctor> getDoctor(@Path("id") String doctorId);

    @GET("doctor/random")
    Call<ArrayList<Doctor>> getBySpecialty(@Query("specialty") String specialty);

    /**
     * Same endpoint as the one-argument overload, with an added exclude query value.
     */
    @GET("doctor/random")
    Call<ArrayList<Doctor>> getBySpecialty(@Query("specialty") String specialty, @Query("exclude") String exclude);

    @PUT("doctor/donotdisturb")
    Call<Void> setDoNotDisturb(@Body DndBodyRequest dndBodyRequest);

    @PUT("doctor/availableForPendingConsultations")
    Call<Void> setAvailableForPendingConsultations(@Body AvailableForPendingCallsBody fields);

    /**
     * Retrofit leaves out any query parameter passed as null, so a caller can pass null for each
     * filter it does not use.
     */
    @GET("doctor")
    Call<ArrayList<Doctor>> searchDoctors(@Query("name") String name, @Query("specialty") String specialty, @Query("limit") Integer limit, @Query("skip") Integer skipFilter);

    /**
     * Same path as searchDoctors, but sent with no query parameters.
     */
    @GET("doctor")
    Call<ArrayList<Doctor>> loadDoctors();
}
