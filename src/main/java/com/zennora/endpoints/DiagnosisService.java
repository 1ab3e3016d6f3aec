/*
 * Retrofit declaration that posts a Diagnosis as the request body; Void means no response body is
 * converted.
 */
package com.zennora.endpoints;

import com.zennora.models.Diagnosis;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DiagnosisService {
    @POST("diagnosis")
    Call<Void> add(@Body Diagnosis diagnosis);
}
