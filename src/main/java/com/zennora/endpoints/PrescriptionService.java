/*
 * Defines one Retrofit call that posts a signed prescription as the request body and decodes the
 * reply as signing information.
 */
package com.zennora.endpoints;

import com.zennora.models.SignedPrescription;
import com.zennora.models.SigningInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PrescriptionService {

    @POST("prescription")
    Call<SigningInfo> createPrescription(@Body SignedPrescription prescription);

}
