/*
 * Gson-mapped, serializable holder for the sub-account details response. The outer object only
 * wraps one nested record, and that record's four string fields have getters but no setters, so
 * only deserialization fills them. @Keep stops code shrinking from stripping or renaming the
 * classes.
 */
package com.meituan.epassport.subaccount.modifysubaccount.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class SubAccountInfo implements Serializable {

    private BizAcctInfo bizAcctInfoTO;

    public BizAcctInfo getBizAcctInfoTO() {
        return bizAcctInfoTO;
    }

    public void setBizAcctInfoTO(BizAcctInfo bizAcctInfoTO) {
        this.bizAcctInfoTO = bizAcctInfoTO;
    }

    public static class BizAcctInfo implements Serializable {

        @SerializedName("login")
        private String login;

        @SerializedName("name")
        private String name;

        @SerializedName("phone")
        private String phone;

        @SerializedName("interCode")
        private String interCode;

        public String getLogin() {
            return login;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getInterCode() {
            return interCode;
        }
    }
}
