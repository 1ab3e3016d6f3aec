/*
 * Holds what the login screens need for one provider: name and id, several images, validator
 * texts, a web URL, an Android package name, a language, a minimum age and a token flag. The only
 * declared constructor takes a Parcel, so in this code instances are built from a Parcel via
 * CREATOR and written back by writeToParcel in the same field order.
 */
package com.zennora.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Login information of a provider
 */
@SuppressWarnings("CanBeFinal")
public class ProviderLoginInfo implements Parcelable {
    private String id;
    private String name;
    private String image;
    private String registrationSelectorImage;
    private String validatorName;
    private String loginValidatorImage;
    private String loginValidatorTextHeader;
    private String loginValidatorTextFooter;
    private String webUrl;
    private String header;
    private String androidPackageName;
    private int minAge;
    private boolean useToken;
    private String language;

    public String getImage() { return image; }

    public String getLoginValidatorTextHeader() {
        return loginValidatorTextHeader;
    }

    public String getLoginValidatorTextFooter() {
        return loginValidatorTextFooter;
    }

    public String getWebURL()
    {
        return webUrl;
    }
    public String getAndroidPackageName()
    {
        return androidPackageName;
    }

    public String getLanguage() {return language; }

    public boolean useToken() {return useToken; }

    public String getRegistrationSelectorImage() {
        return this.registrationSelectorImage;
    }

    /**
     * Returns the header field; getImage returns the separate image field.
     */
    public String getImageHeader() { return header; }

    public int getMinAge(){ return minAge; }

    public String getLoginValidatorImage() {
        return this.loginValidatorImage;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValidatorName() {
        return validatorName;
    }


    public boolean isPs() {
        // True when the trimmed, lowercased name matches the whole pattern, the dot standing for
        // any one character.
        return getName().trim().toLowerCase().matches("prevenci.n salud");
    }

    /**
     * Lets Android rebuild instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ProviderLoginInfo> CREATOR = new Parcelable.Creator<ProviderLoginInfo>() {
        public ProviderLoginInfo createFromParcel(Parcel in) {
            return new ProviderLoginInfo(in);
        }

        public ProviderLoginInfo[] newArray(int size) {
            return new ProviderLoginInfo[size];
        }
    };

    /**
     * Reads in the same sequence as writeToParcel, which is not the field declaration order; both
     * methods must change together, or later strings land in the wrong fields.
     */
    protected ProviderLoginInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        registrationSelectorImage = in.readString();
        validatorName = in.readString();
        header = in.readString();
        loginValidatorImage = in.readString();
        androidPackageName = in.readString();
        language = in.readString();
        webUrl = in.readString();
        loginValidatorTextHeader = in.readString();
        loginValidatorTextFooter = in.readString();
        image = in.readString();
        minAge = in.readInt();
        // useToken is a single byte: 1 for true, 0 for false.
        useToken = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(registrationSelectorImage);
        dest.writeString(validatorName);
        dest.writeString(header);
        dest.writeString(loginValidatorImage);
        dest.writeString(androidPackageName);
        dest.writeString(language);
        dest.writeString(webUrl);
        dest.writeString(loginValidatorTextHeader);
        dest.writeString(loginValidatorTextFooter);
        dest.writeString(image);
        dest.writeInt(minAge);
        dest.writeByte((byte) (useToken ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
