package com.zennora.endpoints;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.auth0.android.jwt.JWT;
import com.auth0.android.result.Credentials;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zennora.dev.R;
import com.zennora.models.CallInfo;
import com.zennora.models.Doctor;
import com.zennora.models.Token;
import com.zennora.session.SessionHelper;

import java.io.IOException;
import java.util.Date;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the API, whose base URL is the api_base_url setting. With
 * credentials, requests carry the ID token, refreshed first through Auth0 when it has expired.
 */
public class ServiceGenerator {

    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Doctor.class, new Doctor.DataStateDeserializer())
            .registerTypeAdapter(CallInfo.class, new CallInfo.DataStateDeserializer())
            .create();

    public static <S> S createService(Class<S> serviceClass, Context context) {
        return createService(serviceClass, null, context);
    }

    public static <S> S createService(Class<S> serviceClass, Credentials credentials, Context context) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (credentials != null && credentials.getIdToken() != null) {
            client.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("Authorization", "Bearer " + validIdToken(credentials, context)).build()));
        }
        return build(context.getString(R.string.api_base_url), client.build()).create(serviceClass);
    }

    private static Retrofit build(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post) // Retrofit picks the main thread itself only on a Dalvik VM
                .client(client)
                .build();
    }

    private static String validIdToken(Credentials credentials, Context context) throws IOException {
        Date expiresAt = credentials.getExpiresAt();
        if (expiresAt == null || expiresAt.after(new Date()) || credentials.getRefreshToken() == null) {
            return credentials.getIdToken();
        }
        TokenService tokenService = build(context.getString(R.string.com_auth0_domain) + "/", new OkHttpClient())
                .create(TokenService.class);
        Token token = tokenService.getRefreshedToken(context.getString(R.string.com_auth0_client_id),
                "refresh_token", credentials.getRefreshToken()).execute().body();
        if (token == null) {
            return credentials.getIdToken();
        }
        SessionHelper session = SessionHelper.getInstance();
        session.saveCredentials(context, new Credentials(token.getIdToken(), credentials.getAccessToken(),
                        token.getTokenType(), credentials.getRefreshToken(), new JWT(token.getIdToken()).getExpiresAt(),
                        credentials.getScope()), session.getUserType(context));
        return token.getIdToken();
    }
}
