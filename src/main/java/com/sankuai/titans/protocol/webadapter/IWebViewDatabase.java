/*
 * Declares web view database operations for checking and clearing saved username and password
 * entries, HTTP authentication credentials keyed by host and realm, and form data.
 */
package com.sankuai.titans.protocol.webadapter;

import android.support.annotation.RequiresApi;

public interface IWebViewDatabase {
    boolean hasUsernamePassword();

    void clearUsernamePassword();

    @RequiresApi
    void setHttpAuthUsernamePassword(
            String host, String realm, String username, String password);

    @RequiresApi
    String[] getHttpAuthUsernamePassword(String host, String realm);

    boolean hasHttpAuthUsernamePassword();

    void clearHttpAuthUsernamePassword();

    boolean hasFormData();

    void clearFormData();
}
