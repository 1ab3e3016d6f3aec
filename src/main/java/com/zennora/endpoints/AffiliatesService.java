/*
 * Retrofit declarations for affiliate endpoints. They look up an affiliate by dni with validator
 * and provider query values, list provider login entries and check a validator. Three PUTs send a
 * BodyLoginData body and return the raw response.
 */
package com.zennora.endpoints;

import com.zennora.models.Affiliate;
import com.zennora.models.BodyLoginData;
import com.zennora.models.Patient;
import com.zennora.models.ProviderLoginInfo;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AffiliatesService {
    @GET("/affiliate/{dni}")
    Call<Affiliate> getAffiliate(@Path("dni") String dni, @Query("validator") String validator, @Query("provider") String provider);

    @GET("/affiliate/list")
    Call<List<ProviderLoginInfo>> getAffiliateList();

    @PUT("/affiliate/sendVerificationEmail")
    Call<ResponseBody> sendVerificationEmail(@Body BodyLoginData patient);


    /**
     * Unlike the other paths here, this one has no leading slash, so Retrofit resolves it relative
     * to the base URL's path rather than from the host root.
     */
    @GET("affiliate/validator/{validator}")
    Call<Patient> checkValidator(@Path("validator") String validator);

    @PUT("/affiliate/backToFirstStep")
    Call<ResponseBody> backToFirstStep(@Body BodyLoginData patient);

    @PUT("/affiliate/changePassword")
    Call<ResponseBody> changePassword(@Body BodyLoginData patient);
}
