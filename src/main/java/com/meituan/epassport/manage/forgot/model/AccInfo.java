package com.meituan.epassport.manage.forgot.model;

import android.support.annotation.Keep;

import com.meituan.epassport.base.network.model.AccountExData;

import java.io.Serializable;
import java.util.List;

/**
 * The accounts a phone was verified for, each with the ticket that lets its password be reset.
 */
@Keep
public class AccInfo implements Serializable {
    private List<Account> list;

    public List<Account> getList() {
        return list;
    }

    @Keep
    public static class Account implements Serializable {
        public String login;
        public String name;
        public String lastLoginTime;
        public String ticket;
        public List<AccountExData> exData;
    }
}
