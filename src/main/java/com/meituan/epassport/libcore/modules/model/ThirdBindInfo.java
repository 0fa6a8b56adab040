/*
 * Parcelable models for third-party account bindings. ThirdBindInfo holds a list of BindInfo
 * entries, each pairing a platform name with a nickname. @Keep preserves the classes and their
 * members through code shrinking, so field names stay intact.
 */
package com.meituan.epassport.libcore.modules.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.List;

@Keep
public class ThirdBindInfo implements Parcelable {
    /**
     * Nothing in this class assigns it, so getThirdBindingInfo returns whatever the field holds,
     * which is null by default.
     */
    private List<BindInfo> thirdBindingInfo;

    public List<BindInfo> getThirdBindingInfo() {
        return thirdBindingInfo;
    }

    @Keep
    public static class BindInfo implements Parcelable {
        private String thirdPlatform;
        private String nickName;

        public String getThirdPlatform() {
            return thirdPlatform;
        }

        public void setThirdPlatform(String thirdPlatform) {
            this.thirdPlatform = thirdPlatform;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order matters here: the Parcel constructor reads the fields in this same
            // sequence, platform then nickname.
            dest.writeString(this.thirdPlatform);
            dest.writeString(this.nickName);
        }

        protected BindInfo(Parcel in) {
            // Reads back what writeToParcel wrote. Parcel string writes and reads carry null
            // through, so a missing nickname stays null.
            this.thirdPlatform = in.readString();
            this.nickName = in.readString();
        }

        public static final Parcelable.Creator<BindInfo> CREATOR = new Parcelable.Creator<BindInfo>() {
            @Override
            public BindInfo createFromParcel(Parcel source) {
                return new BindInfo(source);
            }

            @Override
            public BindInfo[] newArray(int size) {
                return new BindInfo[size];
            }
        };
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected ThirdBindInfo(Parcel in) {
    }

    public static final Creator<ThirdBindInfo> CREATOR = new Creator<ThirdBindInfo>() {
        @Override
        public ThirdBindInfo createFromParcel(Parcel source) {
            return new ThirdBindInfo(source);
        }

        @Override
        public ThirdBindInfo[] newArray(int size) {
            return new ThirdBindInfo[size];
        }
    };
}
