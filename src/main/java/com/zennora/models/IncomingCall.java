/*
 * Carries the data of one incoming call between Android components as a Parcelable: patient
 * details, record ids, the motive, the token, session and OpenTok API key, three capability flags,
 * a maximum duration and a provider id. The public constructor sets every field. writeToParcel and
 * the Parcel constructor then move the same fields in one fixed order, and CREATOR links the
 * Parcel constructor to the framework. Record ids stay raw until getRecords resolves them to names
 * through MedicalHistoryService, and getRecordsAsString joins those names for display.
 */
package com.zennora.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zennora.endpoints.MedicalHistoryService;

import java.util.ArrayList;
import java.util.List;

public class IncomingCall implements Parcelable {
    private String callId;
    private String patientName;
    private String image;
    private String gender;
    private Integer age;
    /**
     * Stores record ids, not names; getRecords looks each one up and returns names, leaving this
     * list unchanged.
     */
    private List<String> records;
    private String motive;
    private String token;
    private String session;
    private String openTokApiKey;
    private boolean supportsPrescription;
    private boolean supportsMedicalOrder;
    private boolean supportsMedicalCareRecord;
    private int maxDuration;
    private String providerId;

    public IncomingCall(String callId, String patientName, String image, String gender, Integer age, List<String> records, String motive, String token,
                        String session, boolean supportsPrescription,
                        boolean supportsMedicalOrder,
                        boolean supportsMedicalCareRecord,
                        String openTokApiKey,
                        int maxDuration,
                        String providerId) {
        this.callId = callId;
        this.patientName = patientName;
        this.image = image;
        this.gender = gender;
        this.age = age;
        this.records = records;
        this.motive = motive;
        this.token = token;
        this.session = session;
        this.supportsPrescription = supportsPrescription;
        this.supportsMedicalOrder = supportsMedicalOrder;
        this.openTokApiKey = openTokApiKey;
        this.supportsMedicalCareRecord = supportsMedicalCareRecord;
        this.maxDuration = maxDuration;
        this.providerId = providerId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, which is not the public
     * constructor's argument order; adding or moving a field means changing both methods in step,
     * or every later read takes the wrong bytes.
     */
    protected IncomingCall(Parcel in) {
        callId = in.readString();
        patientName = in.readString();
        image = in.readString();
        gender = in.readString();
        // Age is read as a primitive int and boxed into the Integer field.
        age = in.readInt();
        // readStringList fills a list it is given, so an empty one is created first.
        records = new ArrayList<>();
        in.readStringList(records);
        motive = in.readString();
        token = in.readString();
        session = in.readString();
        // Each boolean travels as one byte; writeToParcel puts 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        supportsPrescription = in.readByte() != 0;
        supportsMedicalOrder = in.readByte() != 0;
        supportsMedicalCareRecord = in.readByte() != 0;
        openTokApiKey = in.readString();
        maxDuration = in.readInt();
        providerId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(callId);
        parcel.writeString(patientName);
        parcel.writeString(image);
        parcel.writeString(gender);
        parcel.writeInt(age);
        parcel.writeStringList(records);
        parcel.writeString(motive);
        parcel.writeString(token);
        parcel.writeString(session);
        parcel.writeByte((byte) (supportsPrescription ? 1 : 0));
        parcel.writeByte((byte) (supportsMedicalOrder ? 1 : 0));
        parcel.writeByte((byte) (supportsMedicalCareRecord ? 1 : 0));
        parcel.writeString(openTokApiKey);
        parcel.writeInt(maxDuration);
        parcel.writeString(providerId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCallId() {
        return callId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getImage() {
        return image;
    }

    public String getGender() {
        return gender;
    }

    public Integer getAge() {
        return age;
    }

    public boolean supportsPrescription() {
        return supportsPrescription;
    }

    public boolean supportsMedicalOrder() {
        return supportsMedicalOrder;
    }

    public boolean supportsMedicalCareRecord() {
        return supportsMedicalCareRecord;
    }

    /**
     * Creates a MedicalHistoryService from the given Context on each call and looks up every
     * stored id in order, so the result has one entry per id. An id with no match yields "---"
     * instead of a name: ids ["a", "b"] where only "a" exists give [name of a, "---"].
     */
    public List<String> getRecords(Context context) {
        MedicalHistoryService medicalHistoryService = new MedicalHistoryService(context);
        List<String> recordsName = new ArrayList<>();
        for (String record : records) {
            MedicalHistory mh  = medicalHistoryService.getById(record);
            recordsName.add(mh != null ? mh.getName() : "---" ) ;
        }
        return recordsName;
    }

    public String getRecordsAsString(Context context) {
        // Joins the names with a comma and a space, so [name of a, "---"] becomes "name of a,
        // ---", and an empty record list gives an empty string.
        return TextUtils.join(", ", getRecords(context));
    }

    public String getMotive() {
        return motive;
    }

    public String getToken() {
        return token;
    }

    public String getSession() {
        return session;
    }

    public String getOpenTokApiKey() {
        return openTokApiKey;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public String getProviderId() {
        return providerId;
    }

    /**
     * Android rebuilds instances through this Creator, which hands the Parcel to the protected
     * constructor; newArray only allocates an empty typed array.
     */
    public static final Parcelable.Creator<IncomingCall> CREATOR = new Parcelable.Creator<IncomingCall>() {
        @Override
        public IncomingCall createFromParcel(Parcel in) {
            return new IncomingCall(in);
        }

        @Override
        public IncomingCall[] newArray(int size) {
            return new IncomingCall[size];
        }
    };
}
