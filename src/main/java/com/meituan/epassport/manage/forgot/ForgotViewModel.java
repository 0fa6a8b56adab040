/*
 * Holds the values gathered across the forgot-password steps in an Android ViewModel, so they
 * outlive configuration changes while the owning scope lives. Each field stays null until its
 * setter runs.
 */
package com.meituan.epassport.manage.forgot;

import android.arch.lifecycle.ViewModel;

import com.meituan.epassport.manage.forgot.model.AccInfo;

public class ForgotViewModel extends ViewModel {
    private String mobile;
    private String smsCode;
    private String ticket;
    /**
     * Nothing here validates or copies the stored reference; the getter returns exactly what was
     * set.
     */
    private AccInfo accInfo;
    private String login;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public AccInfo getAccInfo() {
        return accInfo;
    }

    public void setAccInfo(AccInfo accInfo) {
        this.accInfo = accInfo;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }
}
