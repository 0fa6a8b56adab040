/*
 * Holds one process-wide instance through the enum. It carries the install config, an account
 * provider that reads the stored login on each call, and a params holder with the credentials set
 * for the request being sent.
 */
package com.meituan.epassport.base;

import com.meituan.epassport.base.datastore.TokenStore;

/**
 * Process-wide holder of the install config, of where requests read the current account from, and of
 * the credentials stamped on the request being sent.
 */
public enum ConfigHolder {
    INSTANCE;

    /**
     * Starts with a default config: an empty yoda uuid and debug off. The field is volatile, so a
     * config replaced by setConfig() is visible to every thread.
     */
    private volatile EPassportConfig config = new EPassportConfig.Builder().build();
    private final AccountProvider accountProvider = new AccountProvider();
    private final ParamsHolder paramsHolder = new ParamsHolder();

    public EPassportConfig getConfig() {
        return config;
    }

    public void setConfig(EPassportConfig config) {
        this.config = config;
    }

    public AccountProvider getAccountProvider() {
        return accountProvider;
    }

    public ParamsHolder getParamsHolder() {
        return paramsHolder;
    }

    /**
     * Nothing is cached here; each call reads TokenStore again, so it reflects the latest login or
     * refresh.
     */
    public static class AccountProvider {
        public String getAccountName() {
            return TokenStore.getLogin();
        }

        public String getToken() {
            return TokenStore.getAccessToken();
        }
    }

    /**
     * Returns only what was last set, and null before any set. The fields are volatile so a value
     * set on one thread is seen by the thread sending the request.
     */
    public static class ParamsHolder {
        private volatile String token;
        private volatile String accountName;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }
    }
}
