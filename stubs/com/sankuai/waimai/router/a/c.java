// Stand-in for the router SDK's handler that opens one activity (outside code, not served by any registry).
package com.sankuai.waimai.router.a;

import android.content.Intent;

import com.sankuai.waimai.router.c.j;

public class c extends a_2 {
    private final String activityClass;

    public c(Class<?> activityClass) {
        this(activityClass.getName());
    }

    public c(String activityClass) {
        this.activityClass = activityClass;
    }

    @Override
    protected Intent a(j request) {
        return new Intent().setClassName(request.e(), activityClass);
    }
}
