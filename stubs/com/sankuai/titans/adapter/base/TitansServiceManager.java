// Stand-in for the web container SDK's service set (outside code, not served by any registry).
package com.sankuai.titans.adapter.base;

import android.app.Application;

import com.sankuai.titans.protocol.services.ICookieService;

public class TitansServiceManager {

    public TitansServiceManager(Application application, boolean debug) {
    }

    /**
     * Null means the container writes no cookies of its own.
     */
    public ICookieService getCookieService() {
        return null;
    }
}
