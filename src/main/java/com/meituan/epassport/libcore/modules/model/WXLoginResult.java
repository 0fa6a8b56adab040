/*
 * Parcelable holder for an access token and a refresh token. Its sole constructor reads from a
 * Parcel through CREATOR, and @Keep preserves it through code shrinking.
 */
package com.meituan.epassport.libcore.modules.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class WXLoginResult implements Parcelable{
    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The access token is written first. The Parcel constructor reads in the same order, so
        // changing either side alone would swap the two tokens.
        dest.writeString(this.accessToken);
        dest.writeString(this.refreshToken);
    }


    protected WXLoginResult(Parcel in) {
        this.accessToken = in.readString();
        this.refreshToken = in.readString();
    }

    public static final Creator<WXLoginResult> CREATOR = new Creator<WXLoginResult>() {
        @Override
        public WXLoginResult createFromParcel(Parcel source) {
            return new WXLoginResult(source);
        }

        @Override
        public WXLoginResult[] newArray(int size) {
            return new WXLoginResult[size];
        }
    };
}
