/*
 * Retrofit call that stores the device token on the server with a form-encoded PUT; the Void
 * result means the response body is discarded.
 */
package com.zennora.endpoints;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.PUT;

public interface UsersService {

    @FormUrlEncoded
    @PUT("user/device")
    Call<Void> setDeviceToken(@Field("deviceToken") String deviceToken);

}
