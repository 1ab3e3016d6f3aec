/*
 * Retrofit declarations for the call lifecycle. They create a call to a given doctor or to a
 * random doctor of a specialty, and start a test session. PUTs move an existing call, by id,
 * through accept, reject, validate, cancel, timeout, end and rate.
 */
package com.zennora.endpoints;

import com.zennora.models.CallInfo;
import com.zennora.models.RejectCallBody;
import com.zennora.models.TestCallInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface CallService {
    /**
     * Form-encoded: Retrofit sends one records[] pair per array element, so records {a, b} become
     * records[]=a&records[]=b in the body.
     */
    @FormUrlEncoded
    @POST("call")
    Call<CallInfo> createCall(@Field("doctor") String doctor, @Field("patient") String patient, @Field("records[]") String[] records, @Field("motive") String motive);

    /**
     * This key has no brackets, so each array element is sent as a repeated plain records pair.
     */
    @FormUrlEncoded
    @POST("call/specialty/{specialty}/random")
    Call<CallInfo> createSpecialtyCall(@Path("specialty") String specialtyId, @Field("patient") String patient, @Field("records") String []records, @Field("motive") String motive);

    @GET("qualityCheckSession")
    Call<TestCallInfo> createTestCall();

    @PUT("call/{id}/accept")
    Call<Object> acceptCall(@Path("id") String id);

    @PUT("call/{id}/reject")
    Call<Object> rejectCall(@Path("id") String id, @Body RejectCallBody reject);

    @PUT("call/{id}/end")
    Call<Object> endCallPatient(@Path("id") String id, @Body Object object);

    @PUT("call/{id}/rate")
    Call<Object> rateCallPatient(@Path("id") String id, @Body Object object);

    @PUT("call/{id}/validate")
    Call<Object> validateCall(@Path("id") String id);

    /**
     * Same endpoint as endCallPatient, just as rateCallDoctor shares rateCallPatient's endpoint;
     * only the Java method name differs.
     */
    @PUT("call/{id}/end")
    Call<Object> endCallDoctor(@Path("id") String id, @Body Object body);

    @PUT("call/{id}/cancel")
    Call<Object> cancelCall(@Path("id") String id);

    @PUT("call/{id}/rate")
    Call<Object> rateCallDoctor(@Path("id") String id, @Body Object body);

    @PUT("call/{id}/timeout")
    Call<Object> timeoutCall(@Path("id") String id);
}
