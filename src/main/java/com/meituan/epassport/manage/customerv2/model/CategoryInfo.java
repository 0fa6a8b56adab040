package com.meituan.epassport.manage.customerv2.model;

import android.support.annotation.Keep;

/**
 * The ways an account's owner may prove who they are, for a company and for a person, and the
 * legal person's name as the checks show it.
 */
@Keep
public class CategoryInfo {
    private String[] company;
    private String[] person;
    private String legalPersonName;
    private boolean hideLegalPersonInfo;

    public String[] getCompany() {
        return company;
    }

    public String[] getPerson() {
        return person;
    }

    public String getLegalPersonName() {
        return legalPersonName;
    }

    public boolean isHideLegalPersonInfo() {
        return hideLegalPersonInfo;
    }
}
