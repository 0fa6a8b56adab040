package com.meituan.epassport.base.widgets.dropdown;

/**
 * A login name typed before on this device.
 */
public class AccountItem extends DropDownItem {
    public AccountItem(String account) {
        super(account, 0);
    }
}
