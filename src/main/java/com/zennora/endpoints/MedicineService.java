/*
 * Retrofit declaration that searches medicines by the q text and a provider; Retrofit drops either
 * query parameter when its argument is null.
 */
package com.zennora.endpoints;

import com.zennora.models.Medicine;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MedicineService {
    @GET("medicine")
    Call<List<Medicine>> getMedicine(@Query("q") String q, @Query("provider") String provider);
}
