/*
 * Retrofit calls that fetch the prioritized provider list and one provider by id; the leading
 * slash resolves both paths from the host root, ignoring any path in the base URL.
 */
package com.zennora.endpoints;

import com.zennora.models.Provider;
import com.zennora.models.ProviderLoginInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ProviderService {

    @GET("/provider/prioritizedList")
    Call<List<ProviderLoginInfo>> getProviderList();

    @GET("/provider/{id}")
    Call<Provider> getProvider(@Path("id") String id);

}
