package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * Mobile login answer. With error 1046 the phone is bound to several accounts: accounts lists them and
 * the login is repeated with the chosen bizAcctId.
 */
@Keep
public class MobileSwitchResponse extends TokenBaseModel {
    private List<SwitchAccount> accounts;

    public List<SwitchAccount> getAccounts() {
        return accounts;
    }

    @Keep
    public static class SwitchAccount implements Serializable {
        private int bizAcctId;
        private String login;
        private String name;

        public int getBizAcctId() {
            return bizAcctId;
        }

        public String getLogin() {
            return login;
        }

        public String getName() {
            return name;
        }
    }
}
