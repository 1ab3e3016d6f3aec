/*
 * Holds an affiliate's account fields and moves them between Android components as a Parcelable.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them, and CREATOR
 * calls that constructor, so the two must change together. getMockedInstance builds a fixed sample
 * instance through the private no-argument constructor.
 */
package com.zennora.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Affiliate implements Parcelable {

    private String id;
    private boolean hasLoggedIn;
    public String email;
    public String documentNumber;
    public String validator;
    private Provider provider;
    private String birthDate;

    /**
     * Private, so within this class only getMockedInstance uses it, filling fields directly
     * afterwards.
     */
    private Affiliate() {

    }

    protected Affiliate(Parcel in) {
        this.id = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        this.hasLoggedIn = in.readByte() != 0;
        this.email = in.readString();
        this.documentNumber = in.readString();
        this.validator = in.readString();
        // Provider's class loader is needed so the nested Parcelable can be rebuilt.
        this.provider = in.readParcelable(Provider.class.getClassLoader());
        this.birthDate = in.readString();
    }

    public String getId() {
        return id;
    }

    public boolean hasLoggedIn() {
        return hasLoggedIn;
    }

    public String getEmail() {
        return email;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getValidator() {
        return validator;
    }

    public Provider getProvider() {
        return provider;
    }

    public String getBirthdate() {return birthDate;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeByte((byte) (hasLoggedIn ? 1 : 0));
        parcel.writeString(email);
        parcel.writeString(documentNumber);
        parcel.writeString(validator);
        parcel.writeParcelable(provider, 0);
        parcel.writeString(birthDate);
    }

    public static final Creator<Affiliate> CREATOR = new Creator<Affiliate>() {
        @Override
        public Affiliate createFromParcel(Parcel in) {
            return new Affiliate(in);
        }

        @Override
        public Affiliate[] newArray(int size) {
            return new Affiliate[size];
        }
    };

    /**
     * Returns a new Affiliate with fixed id, email, document number and provider; validator and
     * birthDate stay null.
     */
    public static Affiliate getMockedInstance() {
        Affiliate instance = new Affiliate();

        instance.id = "100087";
        instance.hasLoggedIn = false;
        instance.email = "fakeuser@mock.example";
        instance.documentNumber = "32113266";
        instance.provider = Provider.getMockedInstance();

        return instance;
    }
}
