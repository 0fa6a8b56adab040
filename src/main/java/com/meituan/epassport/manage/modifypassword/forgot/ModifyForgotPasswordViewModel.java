/*
 * Plain holder for how the user was verified, the verification value and the SMS code. The fields
 * start at 0 and null and keep whatever value was set last.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import android.arch.lifecycle.ViewModel;

/**
 * 保存忘记密码流程中各个fragment共享的数据
 */
public class ModifyForgotPasswordViewModel extends ViewModel {

    private int verifyType;

    private String verifyValue;

    private String smsCode;

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public String getVerifyValue() {
        return verifyValue;
    }

    public void setVerifyValue(String verifyValue) {
        this.verifyValue = verifyValue;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
