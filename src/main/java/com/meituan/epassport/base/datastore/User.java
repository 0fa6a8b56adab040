/*
 * A saved account: the login it is filed under in TokenStore's accounts map, plus the whole login
 * answer. The token and account fields are read from that answer, and each comes back null, or 0
 * for the id, when the answer or its account is missing.
 */
package com.meituan.epassport.base.datastore;

import com.meituan.epassport.base.network.model.AccountInfo;
import com.meituan.epassport.base.network.model.TokenBaseModel;

/**
 * An account this device has logged in with, and the token it got.
 */
public class User {
    private String login;
    private TokenBaseModel token;

    public User(String login, TokenBaseModel token) {
        this.login = login;
        this.token = token;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * Package-private so TokenStore.switchAccount can copy the whole answer back as the current
     * token.
     */
    TokenBaseModel getToken() {
        return token;
    }

    public String getAccessToken() {
        return token == null || token.getAccessToken() == null ? null : token.getAccessToken().getAccessToken();
    }

    public int getBizAcctId() {
        return account() == null ? 0 : account().getId();
    }

    public String getName() {
        return account() == null ? null : account().getName();
    }

    private AccountInfo account() {
        return token == null ? null : token.getBizAcct();
    }
}
