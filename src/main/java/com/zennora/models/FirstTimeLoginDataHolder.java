/*
 * Gathers the affiliate, provider login info and auth credentials collected during a first login,
 * and passes them between components as a Parcelable. Setters fill the three parts one by one
 * after the empty constructor. Only the affiliate and provider login info are written to and read
 * from the parcel, in that order.
 */
package com.zennora.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.auth0.android.result.Credentials;

public class FirstTimeLoginDataHolder implements Parcelable {

    private Affiliate affiliate;
    private ProviderLoginInfo providerLoginInfo;
    /**
     * Not parceled, so a copy rebuilt by CREATOR has null credentials.
     */
    private Credentials credentials;

    public FirstTimeLoginDataHolder() {
    }

    public ProviderLoginInfo getProviderLoginInfo() {
        return providerLoginInfo;
    }

    public void setProviderLoginInfo(ProviderLoginInfo providerLoginInfo) {
        this.providerLoginInfo = providerLoginInfo;
    }

    public Affiliate getAffiliate() {
        return affiliate;
    }

    public void setAffiliate(Affiliate affiliate) {
        this.affiliate = affiliate;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    protected FirstTimeLoginDataHolder(Parcel in) {
        affiliate = in.readParcelable(Affiliate.class.getClassLoader());
        providerLoginInfo = in.readParcelable(ProviderLoginInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The incoming flags are passed on to both nested writes; the Parcel constructor must read
        // them back in this order.
        parcel.writeParcelable(affiliate, i);
        parcel.writeParcelable(providerLoginInfo, i);
    }

    public static final Creator<FirstTimeLoginDataHolder> CREATOR = new Creator<FirstTimeLoginDataHolder>() {
        @Override
        public FirstTimeLoginDataHolder createFromParcel(Parcel in) {
            return new FirstTimeLoginDataHolder(in);
        }

        @Override
        public FirstTimeLoginDataHolder[] newArray(int size) {
            return new FirstTimeLoginDataHolder[size];
        }
    };
}
