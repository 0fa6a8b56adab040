package com.meituan.epassport.libcore.networkv2.model;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * One of the accounts bound to a phone: the ticket that logs in to it, and what the chooser shows.
 */
@Keep
public class NeedAcctSwitch implements Serializable {
    private String ticket;
    private String login;
    private List<String> bizLines;
    private String lasLoginTime;

    public String getTicket() {
        return ticket;
    }

    public String getLogin() {
        return login;
    }

    public List<String> getBizLines() {
        return bizLines;
    }

    public String getLasLoginTime() {
        return lasLoginTime;
    }
}
