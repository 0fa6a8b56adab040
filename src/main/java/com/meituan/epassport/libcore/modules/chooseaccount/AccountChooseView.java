/*
 * The screen an AccountChoosePresenter drives: it lists a phone's accounts and hears when
 * switching to one starts, succeeds with the login reply, or fails.
 */
package com.meituan.epassport.libcore.modules.chooseaccount;

import com.meituan.epassport.base.ui.BaseView;
import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.NeedAcctSwitch;

import java.util.List;

public interface AccountChooseView extends BaseView {
    void showAccounts(List<NeedAcctSwitch> accounts);

    void onSwitchStart();

    void onSwitchSuccess(MobileSwitchResponse response);

    void onSwitchError(Throwable e);

    void showError(Throwable throwable);
}
