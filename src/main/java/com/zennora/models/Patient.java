/*
 * Holds the patient fields filled in from API answers and makes them Parcelable. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order, because the parcel holds
 * no field names. The nested plan is written as a presence byte followed by its one value.
 */
package com.zennora.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A patient, as the API answers it (me, patient, patient/auth, family group members).
 */
public class Patient implements Parcelable {
    private String id;
    private String name;
    private String email;
    private String image;
    private String gender;
    private int age;
    private int callsLeft;
    private String familyGroup;
    private Provider provider;
    private Plan plan;
    private boolean defaulter;
    private String affiliateCode;

    /**
     * Reads exactly in writeToParcel's order; adding a field means adding it at the same position
     * in both methods.
     */
    protected Patient(Parcel in) {
        id = in.readString();
        name = in.readString();
        email = in.readString();
        image = in.readString();
        gender = in.readString();
        age = in.readInt();
        callsLeft = in.readInt();
        familyGroup = in.readString();
        provider = in.readParcelable(Provider.class.getClassLoader());
        // A nonzero flag byte means a plan follows. Only callsPerMonth is carried, so a restored
        // plan has just that value.
        if (in.readByte() != 0) {
            plan = new Plan();
            plan.callsPerMonth = in.readInt();
        }
        defaulter = in.readByte() != 0;
        affiliateCode = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public int getCallsLeft() {
        return callsLeft;
    }

    public String getFamilyGroup() {
        return familyGroup;
    }

    public Provider getProvider() {
        return provider;
    }

    public Plan getPlan() {
        return plan;
    }

    /**
     * With age 17 and a minimum of 18 this returns true; at 18 it returns false.
     */
    public boolean isNotOldEnough(int minAge) {
        return age < minAge;
    }

    public boolean isDefaulter() {
        return defaulter;
    }

    public String getAffiliateCode() {
        return affiliateCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(email);
        parcel.writeString(image);
        parcel.writeString(gender);
        parcel.writeInt(age);
        parcel.writeInt(callsLeft);
        parcel.writeString(familyGroup);
        parcel.writeParcelable(provider, i);
        // A null plan writes flag 0 and nothing more, so the next byte read is the defaulter flag.
        parcel.writeByte((byte) (plan != null ? 1 : 0));
        if (plan != null) {
            parcel.writeInt(plan.callsPerMonth);
        }
        parcel.writeByte((byte) (defaulter ? 1 : 0));
        parcel.writeString(affiliateCode);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Creator<Patient> CREATOR = new Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel in) {
            return new Patient(in);
        }

        @Override
        public Patient[] newArray(int size) {
            return new Patient[size];
        }
    };

    /**
     * The patient's plan: how many calls a month it gives.
     */
    public static class Plan {
        /**
         * The only plan field, and the only one carried through the parcel.
         */
        private int callsPerMonth;

        public int getCallsPerMonth() {
            return callsPerMonth;
        }
    }
}
