/*
 * Holds the login name, password, remember-password choice and country code of an account login,
 * and turns them into the encoded form map that the login request posts.
 */
package com.meituan.epassport.base.login.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Account and password login input.
 */
public class AccountInfoNew implements Serializable {
    private final String login;
    private final String password;
    private final boolean rememberPassword;
    private final int interCode;

    public AccountInfoNew(String login, String password, boolean rememberPassword, int interCode) {
        this.login = login;
        this.password = password;
        this.rememberPassword = rememberPassword;
        this.interCode = interCode;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public boolean isRememberPassword() {
        return rememberPassword;
    }

    /**
     * Each value goes through FormParams.put, so the map holds URL-encoded text and a null login
     * or password becomes an empty field; rememberPassword never enters the map.
     */
    public Map<String, String> createPostMap() {
        Map<String, String> map = new HashMap<>();
        FormParams.put(map, "login", login);
        FormParams.put(map, "password", password);
        // A code of zero or below leaves interCode out of the form: 0 posts only login and
        // password, while 7 also adds interCode=7.
        if (interCode > 0) {
            FormParams.put(map, "interCode", String.valueOf(interCode));
        }
        return map;
    }
}
