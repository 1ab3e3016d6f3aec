/*
 * Describes one call, with its doctor, status, ratings, duration and session data, and moves it
 * between components as a Parcelable. JSON reaches it through DataStateDeserializer, which accepts
 * the doctor either as an id string or as a full object. The Parcel constructor reads fields in
 * the same order writeToParcel writes them, so both must change together.
 */
package com.zennora.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CallInfo implements Parcelable {
    private String id;
    private String patient;
    private String doctorId;
    /**
     * From JSON, filled only when the doctor member is an object; doctorId is set in both the
     * string and object cases.
     */
    private Doctor mDoctor;
    private String status;
    private Long date;
    private String createdAt;
    private String updatedAt;
    private Integer doctorReputation;
    private Integer doctorStars;
    private Integer patientStars;
    private Integer duration;
    private String token;
    private String session;
    private String openTokApiKey;
    private int maxDuration;

    private CallInfo(Parcel in) {
        id = in.readString();
        patient = in.readString();
        doctorId = in.readString();
        mDoctor = in.readParcelable(Doctor.class.getClassLoader());
        status = in.readString();
        // Nullable boxed values go through readValue and writeValue, which keep null as null; a
        // plain readLong could not carry null.
        date = (Long) in.readValue(Long.class.getClassLoader());
        createdAt = in.readString();
        updatedAt = in.readString();
        doctorReputation = (Integer) in.readValue(Integer.class.getClassLoader());
        doctorStars = (Integer) in.readValue(Integer.class.getClassLoader());
        patientStars = (Integer) in.readValue(Integer.class.getClassLoader());
        duration = (Integer) in.readValue(Integer.class.getClassLoader());
        token = in.readString();
        session = in.readString();
        openTokApiKey = in.readString();
        // Primitive and written with writeInt, so it never carries null and defaults to 0.
        maxDuration = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(patient);
        parcel.writeString(doctorId);
        parcel.writeParcelable(mDoctor, 0);
        parcel.writeString(status);
        parcel.writeValue(date);
        parcel.writeString(createdAt);
        parcel.writeString(updatedAt);
        parcel.writeValue(doctorReputation);
        parcel.writeValue(doctorStars);
        parcel.writeValue(patientStars);
        parcel.writeValue(duration);
        parcel.writeString(token);
        parcel.writeString(session);
        parcel.writeString(openTokApiKey);
        parcel.writeInt(maxDuration);
    }

    public String getId() {
        return id;
    }

    public String getPatient() {
        return patient;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public Doctor getDoctor() {
        return mDoctor;
    }

    public String getStatus() {
        return status;
    }

    public Long getDate() {
        return date;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public Integer getDoctorReputation() {
        return doctorReputation;
    }

    public Integer getDoctorStars() {
        return doctorStars;
    }

    public Integer getPatientStars() {
        return patientStars;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getToken() {
        return token;
    }

    public String getSession() {
        return session;
    }

    /**
     * Falls back to a fixed string when the stored key is null or empty, so callers never get null
     * or an empty key.
     */
    public String getOpentokApiKey() {
        if (openTokApiKey == null || openTokApiKey.isEmpty()) {
            return "YOUR_OPENTOK_API_KEY";
        }

        return openTokApiKey;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public static final Parcelable.Creator<CallInfo> CREATOR = new Parcelable.Creator<CallInfo>() {
        @Override
        public CallInfo createFromParcel(Parcel in) {
            return new CallInfo(in);
        }

        @Override
        public CallInfo[] newArray(int size) {
            return new CallInfo[size];
        }
    };

    public static class DataStateDeserializer implements JsonDeserializer<CallInfo> {
        public CallInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            // Default Gson fills the plain fields first; the doctor member is then read by hand
            // from the raw JSON.
            CallInfo info = new Gson().fromJson(json, CallInfo.class);
            JsonElement doctorElement = json.getAsJsonObject().get("doctor");

            // With no doctor member, or a JSON null, the result of the plain parse is returned as
            // is.
            if (doctorElement == null || doctorElement.isJsonNull()) {
                return info;
            }

            // A string or number is taken as the doctor's id, e.g. "doctor":"42" sets doctorId to
            // "42" and does not touch mDoctor.
            if (doctorElement.isJsonPrimitive()) {
                info.doctorId = doctorElement.getAsString();
            } else {
                // An object is parsed into a full Doctor, and its id is copied into doctorId so
                // both fields agree.
                info.mDoctor = new Gson().fromJson(doctorElement, Doctor.class);
                info.doctorId = info.mDoctor.getId();
            }

            return info;
        }
    }
}
