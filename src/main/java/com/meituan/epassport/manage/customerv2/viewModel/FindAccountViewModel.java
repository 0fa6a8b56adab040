/*
 * Mutable holder for the state of an account-recovery flow: identifiers, contact and login values,
 * request and response codes, the flow type, the chosen recovery method, and the legal person's
 * name with a flag for hiding it. As a ViewModel it is kept in its owner's ViewModelStore and
 * outlives configuration changes. CustomerViewModel reaches it through the hosting activity, so
 * separate screens share one instance. Fields have no validation and hold Java defaults until set.
 */
package com.meituan.epassport.manage.customerv2.viewModel;

import android.arch.lifecycle.ViewModel;

import com.meituan.epassport.manage.customer.AuthFlowType;

import java.io.Serializable;

/**
 * Implementing Serializable lets the whole object be serialized, but a deserialized copy is a
 * separate object that no ViewModelStore holds. CustomerViewModel.copyFields can move such a
 * copy's values into the shared instance.
 */
public class FindAccountViewModel extends ViewModel implements Serializable {
    // 账号
    private String accountId;
    private String login;

    /**
     * Starts at 0 until setCheckType is called.
     */
    private int checkType;

    private String customerId;
    private String customerName;
    private String phone;
    private String requestCode;
    private String responseCode;
    /**
     * Null until set; CustomerViewModel.getWorkType passes that null through.
     */
    private AuthFlowType workType;
    private String password;
    //找回账号的方式
    private String findCategory;
    //法人的姓名
    private String legalPersonName;

    //需不需要隐藏法人信息
    private boolean hideLegalPersonInfo;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * A plain int with no range check; any value, including a negative one, is stored as given.
     */
    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    public void setWorkType(AuthFlowType workType) {
        this.workType = workType;
    }

    public AuthFlowType getWorkType() {
        return workType;
    }

    public String getFindCategory() {
        return findCategory;
    }

    public void setFindCategory(String findCategory) {
        this.findCategory = findCategory;
    }

    public String getLegalPersonName() {
        return legalPersonName;
    }

    public void setLegalPersonName(String legalPersonName) {
        this.legalPersonName = legalPersonName;
    }

    /**
     * Defaults to false, so legal-person info counts as shown until true is set.
     */
    public boolean isHideLegalPersonInfo() {
        return hideLegalPersonInfo;
    }

    public void setHideLegalPersonInfo(boolean hideLegalPersonInfo) {
        this.hideLegalPersonInfo = hideLegalPersonInfo;
    }

    /**
     * Concatenates all thirteen fields into one line; null references print as the text null
     * rather than throwing.
     */
    @Override
    public String toString() {
        return "CustomerViewModel{" +
                "accountId='" + accountId + '\'' +
                ", login='" + login + '\'' +
                ", checkType=" + checkType +
                ", customerId='" + customerId + '\'' +
                ", customerName='" + customerName + '\'' +
                ", phone='" + phone + '\'' +
                ", requestCode='" + requestCode + '\'' +
                ", responseCode='" + responseCode + '\'' +
                ", workType=" + workType +
                "', findCategory=" + findCategory +
                "', legalPersonName=" + legalPersonName +
                "', hideLegalPersonInfo=" + hideLegalPersonInfo +
                "', password='" + password + '\'' +
                '}';
    }

}
