package com.meituan.epassport.base.datastore;

/**
 * A login name typed on this device, with its password when the user chose to remember it.
 */
public class HistoryAccountInfo {
    private final String login;
    private final String password;

    public HistoryAccountInfo(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
