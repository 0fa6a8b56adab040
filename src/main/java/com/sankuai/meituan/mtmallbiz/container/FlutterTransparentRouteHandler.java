/*
 * Router handler that sends every request to FlutterTransparentContainerActivity, with the whole
 * request URI in the flutterUrl extra and no tab check.
 */
package com.sankuai.meituan.mtmallbiz.container;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.sankuai.waimai.router.a.a_2;
import com.sankuai.waimai.router.c.j;

public class FlutterTransparentRouteHandler extends a_2 {

    @NonNull
    @Override
    protected Intent a(@NonNull j request) {
        Intent intent = new Intent(request.e(), FlutterTransparentContainerActivity.class);
        intent.putExtra("flutterUrl", request.f().toString());
        return intent;
    }
}
