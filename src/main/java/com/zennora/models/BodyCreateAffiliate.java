/*
 * Groups the fields sent to create an affiliate; values are set only by its constructors and have
 * no getters.
 */
package com.zennora.models;

public class BodyCreateAffiliate {
    private String documentNumber;
    private String validator;
    private String provider_id;
    private String phone;
    private String gender;
    private Long date;
    private String name;

    public BodyCreateAffiliate(String documentNumber, String validator, String provider_id, String phone, String gender, Long date, String name) {
        this.validator = validator;
        this.documentNumber = documentNumber;
        this.provider_id = provider_id;
        this.phone = phone;
        this.gender = gender;
        this.date = date;
        this.name = name;
    }

    /**
     * Short form: phone, gender, date and name stay null.
     */
    public BodyCreateAffiliate(String documentNumber, String validator, String provider_id) {
        this.validator = validator;
        this.documentNumber = documentNumber;
        this.provider_id = provider_id;
    }
}
