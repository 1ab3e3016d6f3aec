/*
 * Describes a provider as a Parcelable: identity, contact and image strings, login and
 * prescription flags, a minimum age, call timeouts in milliseconds, a language and a list of
 * supported specialties. Instances come either from a Parcel, through CREATOR and the protected
 * constructor, or from getMockedInstance, which fills fixed sample values. writeToParcel and the
 * Parcel constructor keep one shared field order, with specialties carried as a nested Parcelable
 * array.
 */
package com.zennora.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A Provider model
 */
public class Provider implements Parcelable {
    private String id;
    private String name;
    private String emergencyCall;
    private String image;
    private String header;
    private int minAge;
    private boolean supportsPrescription;
    private boolean isPS;
    private boolean useCustomLogin;
    private boolean askAllFields;
    /**
     * The field initializers give one minute and 45 seconds, but the Parcel constructor overwrites
     * both with the values it reads, so these defaults last only for objects not built from a
     * Parcel.
     */
    private int callTimeoutMilliseconds = 60000; // default is one minute
    private int infiniteCallTimeoutMilliseconds = 45000; // default is 45 sec
    private String language;
    private List<Specialty> specialties;


    private Provider() {
    }

    /**
     * Reads in the same order that writeToParcel writes; a field moved in one method and not the
     * other shifts every later read.
     */
    protected Provider(Parcel in) {
        id = in.readString();
        name = in.readString();
        emergencyCall = in.readString();
        image = in.readString();
        supportsPrescription = in.readByte() != 0;
        isPS = in.readByte() != 0;
        useCustomLogin = in.readByte() != 0;
        minAge = in.readInt();
        header = in.readString();
        language = in.readString();
        callTimeoutMilliseconds = in.readInt();
        infiniteCallTimeoutMilliseconds = in.readInt();
        specialties = new ArrayList<>();
        // Specialties come back as a Parcelable array loaded with the Specialty class loader and
        // are cast one by one; a null array leaves the list empty, never null.
        Parcelable[] specialtiesParcelable = in.readParcelableArray(Specialty.class.getClassLoader());
        if(specialtiesParcelable != null)
            for(Parcelable specialty: specialtiesParcelable)
                specialties.add((Specialty) specialty);
        askAllFields = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmergencyCall() {
        return emergencyCall;
    }

    public String getImageUrl() {
        return image;
    }

    public int getMinAge() { return minAge; }

    public String getHeader() {return header; }

    public boolean supportsPrescription() {
        return supportsPrescription;
    }

    public boolean isPS() {
        // The trimmed, lowercased name must match the whole pattern, where the dot accepts any
        // single character.
        return getName().trim().toLowerCase().matches("prevenci.n salud");
    }

    /**
     * Returns the inverse of useCustomLogin.
     */
    public boolean useDefaultLogin() {
        return !useCustomLogin;
    }

    /**
     * Case-insensitive substring test; with the name "Example Health", nameContains("HEALTH") is
     * true.
     */
    public boolean nameContains(String substring) {
        return name.toLowerCase().contains(substring.toLowerCase());
    }

    public String getLanguage() { return language; }

    public int getCallTimeoutMilliseconds() {
        return callTimeoutMilliseconds;
    }
    public int getInfiniteCallTimeoutMilliseconds() { return infiniteCallTimeoutMilliseconds;}

    public List<Specialty> getSupportedSpecialties() {
        return specialties;
    }

    public boolean shouldAskAllFields() {
        return askAllFields;
    }

    public static Provider getMockedInstance() {
        Provider p = new Provider();
        p.id = "2";
        p.name = "Example Health";
        p.emergencyCall = "0810-123-4567";
        p.image = "https://images.example/provider-logo.png";
        p.supportsPrescription = false;
        p.isPS = false;
        p.useCustomLogin = false;
        p.minAge = 0;
        p.callTimeoutMilliseconds = 60000;
        p.infiniteCallTimeoutMilliseconds = 45000;
        p.specialties = new ArrayList<>();
        p.askAllFields = false;
        return p;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(emergencyCall);
        parcel.writeString(image);
        parcel.writeByte((byte) (supportsPrescription ? 1 : 0));
        parcel.writeByte((byte) (isPS ? 1 : 0));
        parcel.writeByte((byte) (useCustomLogin ? 1 : 0));
        parcel.writeInt(minAge);
        parcel.writeString(header);
        parcel.writeString(language);
        parcel.writeInt(callTimeoutMilliseconds);
        parcel.writeInt(infiniteCallTimeoutMilliseconds);
        parcel.writeParcelableArray(getParcelableSpecialtyArray(), 0);
        parcel.writeByte((byte) (askAllFields ? 1 : 0));
    }

    /**
     * Copies the list into an array for writeParcelableArray; a null list becomes a zero-length
     * array, so a round trip yields an empty list.
     */
    private Parcelable[] getParcelableSpecialtyArray() {
        if(specialties == null) return new Parcelable[0];

        Parcelable[] specialtiesParcelable = new Parcelable[specialties.size()];
        for(int i = 0; i < specialties.size(); i++)
            specialtiesParcelable[i] = specialties.get(i);
        return specialtiesParcelable;
    }

    public static final Parcelable.Creator<Provider> CREATOR = new Parcelable.Creator<Provider>() {
        @Override
        public Provider createFromParcel(Parcel in) {
            return new Provider(in);
        }

        @Override
        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };
}
