/*
 * Parcelable pair of a token string and a session string. The only constructor is private and
 * reads from a Parcel, so instances are made here only through CREATOR. writeToParcel writes token
 * then session, the order in which the constructor reads them.
 */
package com.zennora.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TestCallInfo implements Parcelable {
    private String token;
    private String session;

    private TestCallInfo(Parcel in) {
        token = in.readString();
        session = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(token);
        parcel.writeString(session);
    }

    public static final Parcelable.Creator<TestCallInfo> CREATOR = new Parcelable.Creator<TestCallInfo>() {
        @Override
        public TestCallInfo createFromParcel(Parcel in) {
            return new TestCallInfo(in);
        }

        @Override
        public TestCallInfo[] newArray(int size) {
            return new TestCallInfo[size];
        }
    };

    public String getToken() {
        return token;
    }

    public String getSession() {
        return session;
    }
}
