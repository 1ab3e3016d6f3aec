/*
 * Retrofit declaration that posts a MedicalOrder as the request body and converts no response
 * body.
 */
package com.zennora.endpoints;

import com.zennora.models.MedicalOrder;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface MedicalOrderService {
    @POST("medicalorder")
    Call<Void> sendMedicalOrder(@Body MedicalOrder medicalOrder);
}
