// Stand-in for the router SDK's URI table that the generated tables fill (outside code, not served by any registry).
package com.sankuai.waimai.router.common;

import android.net.Uri;

import com.sankuai.waimai.router.a.a_2;
import com.sankuai.waimai.router.a.c;
import com.sankuai.waimai.router.c.j;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class i {
    public static final int BAD_REQUEST = 400;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int START_FAILED = 500;

    private final Map<String, a_2> handlers = new HashMap<>();
    private final Map<String, Boolean> exported = new HashMap<>();

    public void a(String scheme, String host, String path, String activityClass, boolean exported) {
        a(scheme, host, path, new c(activityClass), exported);
    }

    public void a(String scheme, String host, String path, a_2 handler, boolean exported) {
        String key = key(scheme, host, path);
        handlers.put(key, handler);
        this.exported.put(key, exported);
    }

    /** Matches the request's scheme, host and path; a request from outside the app needs an exported route. */
    public void handle(j request) {
        Uri uri = request.f();
        if (request.e() == null || uri == null || uri.isOpaque() || uri.getScheme() == null) {
            request.complete(BAD_REQUEST);
            return;
        }
        String key = key(uri.getScheme(), uri.getHost(), uri.getPath());
        a_2 handler = handlers.get(key);
        if (handler == null) {
            request.complete(NOT_FOUND);
        } else if (request.isFromOutside() && !exported.get(key)) {
            request.complete(FORBIDDEN);
        } else {
            handler.handle(request);
        }
    }

    private static String key(String scheme, String host, String path) {
        return scheme.toLowerCase(Locale.ROOT) + "://" + (host == null ? "" : host.toLowerCase(Locale.ROOT))
                + (path == null ? "" : path);
    }
}
