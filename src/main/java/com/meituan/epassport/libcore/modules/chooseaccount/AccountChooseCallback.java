package com.meituan.epassport.libcore.modules.chooseaccount;

import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;

/**
 * Hears the login to the chosen account; returning true takes it over from the chooser's own
 * toast and close. This one takes it not over.
 */
public class AccountChooseCallback {
    public boolean onSwitchSuccess(MobileSwitchResponse response) {
        return false;
    }
}
