/*
 * Retrofit declaration that fetches the AppInfo record for the Android platform.
 */
package com.zennora.endpoints;

import com.zennora.models.AppInfo;

import retrofit2.Call;
import retrofit2.http.GET;

public interface AppInfoService {
    @GET("appInfo/android")
    Call<AppInfo> getAppInfo();
}
