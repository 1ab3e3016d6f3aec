/*
 * Retrofit call that exchanges a refresh token for a new token at the OAuth token endpoint.
 */
package com.zennora.endpoints;

import com.zennora.models.Token;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TokenService {

    /**
     * FormUrlEncoded sends the three Field values as a form-encoded body, the format OAuth token
     * requests use.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    Call<Token> getRefreshedToken(@Field("client_id") String clientID,
                             @Field("grant_type") String grantType,
                             @Field("refresh_token") String refreshToken);

}
