/*
 * Holds a phone number, gender, full name and a Long date, read through getters and set only once.
 */
package com.zennora.models;

public class PersonalInformation {
    private String gender;
    private String phoneNumber;
    private String fullName;
    private Long epochDate;

    /**
     * Takes the phone number before gender, unlike the field order, and stores the date argument
     * as epochDate.
     */
    public PersonalInformation(String phoneNumber, String gender, String fullName, Long date) {
        this.phoneNumber = phoneNumber;
        this.gender = gender;
        this.epochDate = date;
        this.fullName = fullName;
    }

    public String getPhoneNumber() { return phoneNumber; }
    public String getGender() { return gender; }
    public String getFullName() { return fullName; }
    public Long getEpochDate() { return epochDate; }
}
