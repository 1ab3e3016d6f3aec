/*
 * Models a doctor profile, with specialties, reputation, working hours and availability flags, and
 * moves it between components as a Parcelable. JSON reaches it through DataStateDeserializer,
 * which accepts mainSpecialty either as an id string or as a full Specialty object. The Parcel
 * constructor reads every field in the same order writeToParcel writes them, including the
 * length-prefixed working-hours map, so both must change together. getSchedules turns the
 * working-hours map into Schedule objects.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Doctor implements Parcelable {

    private String id;
    private String name;
    private String email;
    private String image;
    private List<Specialty> specialties;
    /**
     * Set from JSON only when mainSpecialty is an object; a plain id goes to mainSpecialtyId
     * instead.
     */
    private Specialty mMainSpecialty;
    private String cv;
    private float reputation;
    /**
     * Each string key maps to a list of integers; getSchedules and writeToParcel both expect this
     * map to be non-null.
     */
    private Map<String, List<Integer>> workingHours;
    private String gender;
    private String enrollment;
    private String title;
    private boolean available;
    private boolean hasDevice;
    private boolean canCall;
    private String timezone;
    private boolean availableForPendingConsultations;
    private boolean canAttendToPendingConsultations;
    private String mainSpecialtyId;
    
    public String getGender() {
        return gender;
    }

    public String getEnrollment() {return enrollment;}

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getCanCall() { return canCall; }

    public boolean getAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    @Override
    public String toString() {
        // Prefixes the title when present, so title T and name N give "T N"; a null or empty title
        // gives just the name.
        if (title != null && !title.isEmpty()) {
            return title + " " + this.name;
        }

        return this.name;
    }

    public boolean isAvailableForPendingConsultations() {
        return availableForPendingConsultations;
    }

    public boolean canAttendToPendingConsultations() {
        return canAttendToPendingConsultations;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public List<Specialty> getSpecialties() {
        return specialties;
    }

    public String getCv() {
        return cv;
    }

    public Specialty getMainSpecialty() {
        return mMainSpecialty;
    }

    public String getMainSpecialtyId() {
        return mainSpecialtyId;
    }

    /**
     * Each map entry becomes one Schedule through Schedule.fromWorkingHour, in the map's iteration
     * order; an empty map yields an empty list.
     */
    public List<Schedule> getSchedules() {
        List<Schedule> scheduleList = new ArrayList<>();

        if (workingHours.size() > 0) {
            for (Map.Entry<String, List<Integer>> workingHour : workingHours.entrySet()) {
                scheduleList.add(Schedule.fromWorkingHour(workingHour));
            }
        }

        return scheduleList;
    }

    public Float getReputation() {
        return reputation;
    }

    /**
     * Doubling, rounding and halving snaps to the nearest half: 3.7 becomes 7.4, rounds to 7,
     * giving 3.5; 3.8 becomes 7.6, rounds to 8, giving 4.0. The float cast comes before the
     * division so 7 / 2 yields 3.5 rather than integer 3.
     */
    public float getRoundedToHalfReputation() {
        return (float) Math.round(reputation * 2) / 2;
    }

    public void setCv(String cv) {
        this.cv = cv;
    }

    public void setMainSpecialty(Specialty mainSpecialty) {
        this.mMainSpecialty = mainSpecialty;
    }

    public void setWorkingHours(Map<String, List<Integer>> workingHours) {
        this.workingHours = workingHours;
    }

    public boolean hasDevice() {
        return hasDevice;
    }

    public void setHasDevice(boolean hasDevice) {
        this.hasDevice = hasDevice;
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
        // A null specialty list is written as an empty array, so the reading side always gets a
        // list back.
        parcel.writeParcelableArray(getParcelableSpecialtyArray(), 0);
        parcel.writeParcelable(mMainSpecialty, 0);
        parcel.writeString(cv);
        parcel.writeFloat(reputation);
        // The map is written as its size followed by key and list pairs, so the reader knows how
        // many pairs to read.
        parcel.writeInt(workingHours.size());
        for (Map.Entry<String, List<Integer>> workingHour : workingHours.entrySet()) {
            parcel.writeString(workingHour.getKey());
            parcel.writeList(workingHour.getValue());
        }
        parcel.writeString(gender);
        parcel.writeString(enrollment);
        parcel.writeString(title);
        // Booleans go as bytes, 1 for true; the reader expects available, canCall and hasDevice in
        // this exact order.
        parcel.writeByte((byte) (available ? 1 : 0));
        parcel.writeByte((byte) (canCall ? 1 : 0));
        parcel.writeByte((byte) (hasDevice ? 1 : 0));
        parcel.writeString(timezone);
        parcel.writeByte((byte) (availableForPendingConsultations ? 1 : 0));
        parcel.writeByte((byte) (canAttendToPendingConsultations ? 1 : 0));
        parcel.writeString(mainSpecialtyId);
    }

    /**
     * Builds the Parcelable array form of specialties, index for index.
     */
    private Parcelable[] getParcelableSpecialtyArray() {
        if (specialties == null) {
            return new Parcelable[0];
        }

        Parcelable[] parcelables = new Parcelable[specialties.size()];
        for (int i = 0; i < parcelables.length; i++) {
            parcelables[i] = specialties.get(i);
        }

        return parcelables;
    }

    protected Doctor(Parcel in) {
        id = in.readString();
        name = in.readString();
        email = in.readString();
        image = in.readString();
        Parcelable[] specialtiesParcelable = in.readParcelableArray(Specialty.class.getClassLoader());
        // Always builds a fresh list, so a doctor rebuilt from a parcel has an empty list rather
        // than null when it had no specialties.
        specialties = new ArrayList<>();
        for (Parcelable p : specialtiesParcelable) {
            specialties.add((Specialty) p);
        }
        mMainSpecialty = in.readParcelable(Specialty.class.getClassLoader());
        cv = in.readString();
        reputation = in.readFloat();
        int workingHoursSize = in.readInt();
        // Rebuilds the map as a HashMap from the size prefix and the key and list pairs that
        // writeToParcel wrote.
        workingHours = new HashMap<>();
        for (int i = 0; i < workingHoursSize; i++) {
            String key = in.readString();
            List<Integer> value = new ArrayList<>();
            // A null class loader is passed for the list contents, which hold Integers.
            in.readList(value, null);
            workingHours.put(key, value);
        }
        gender = in.readString();
        enrollment = in.readString();
        title = in.readString();
        available = in.readByte() != 0;
        canCall = in.readByte() != 0;
        hasDevice = in.readByte() != 0;
        timezone = in.readString();
        availableForPendingConsultations = in.readByte() != 0;
        canAttendToPendingConsultations = in.readByte() != 0;
        mainSpecialtyId = in.readString();
    }

    public static final Creator<Doctor> CREATOR = new Creator<Doctor>() {
        @Override
        public Doctor createFromParcel(Parcel in) {
            return new Doctor(in);
        }

        @Override
        public Doctor[] newArray(int size) {
            return new Doctor[size];
        }
    };

    public static class DataStateDeserializer implements JsonDeserializer<Doctor> {
        public Doctor deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            // Default Gson fills the plain fields; mainSpecialty is then read by hand from the raw
            // JSON.
            Doctor doctor = new Gson().fromJson(json, Doctor.class);
            JsonElement mainSpecialtyElement = json.getAsJsonObject().get("mainSpecialty");

            if (mainSpecialtyElement == null || mainSpecialtyElement.isJsonNull()) {
                return doctor;
            }

            // A string is taken as an id, e.g. "mainSpecialty":"7" sets mainSpecialtyId to "7"; an
            // object is parsed into a Specialty and mainSpecialtyId keeps what the plain parse
            // set.
            if (mainSpecialtyElement.isJsonPrimitive()) {
                doctor.mainSpecialtyId = mainSpecialtyElement.getAsString();
            } else {
                doctor.mMainSpecialty = new Gson().fromJson(mainSpecialtyElement, Specialty.class);
            }

            return doctor;
        }
    }
}
