/*
 * Parcelable description of a specialty: two ids, a name, a degree, two images and a hex color
 * string. Objects are built either through the public constructor or from a Parcel via CREATOR,
 * and writeToParcel writes the seven strings in the order the Parcel constructor reads them.
 */
package com.zennora.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Specialty implements Parcelable {
    private String id;
    private String name;
    private String degree;
    private String image;
    private String imageIcon;
    private String hexaColor;
    private String realId;

    /**
     * realId is the second argument but is assigned last; because id and realId are both strings,
     * the compiler cannot catch the two being swapped.
     */
    public Specialty(String id, String realId, String name, String degree, String image, String imageIcon, String hexaColor) {
        this.id = id;
        this.name = name;
        this.degree = degree;
        this.image = image;
        this.imageIcon = imageIcon;
        this.hexaColor = hexaColor;
        this.realId = realId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDegree() {
        return degree;
    }

    public String getImage() {
        return image;
    }

    public String getImageIcon() {
        return imageIcon;
    }

    public String getHexaColor() {
        return hexaColor;
    }

    /**
     * Valid means only that id is set; the result is a boxed Boolean.
     */
    public Boolean isValid() {
        return this.id != null;
    }
    public String getRealId() { return this.realId; }

    @Override
    public String toString() {
        return name;
    }

    protected Specialty(Parcel in) {
        id = in.readString();
        name = in.readString();
        degree = in.readString();
        image = in.readString();
        imageIcon = in.readString();
        hexaColor = in.readString();
        realId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(degree);
        parcel.writeString(image);
        parcel.writeString(imageIcon);
        parcel.writeString(hexaColor);
        parcel.writeString(realId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Specialty> CREATOR = new Parcelable.Creator<Specialty>() {
        @Override
        public Specialty createFromParcel(Parcel in) {
            return new Specialty(in);
        }

        @Override
        public Specialty[] newArray(int size) {
            return new Specialty[size];
        }
    };
}
