/*
 * Retrofit call that fetches every specialty as one list.
 */
package com.zennora.endpoints;

import com.zennora.models.Specialty;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SpecialtyService {

    @GET("/specialty")
    Call<List<Specialty>> getAllSpecialties();

}
