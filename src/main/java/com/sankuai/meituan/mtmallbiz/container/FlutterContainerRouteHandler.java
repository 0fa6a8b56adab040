/*
 * Router handler that builds the intent for a Flutter route. A route whose mtf_page value is
 * listed as a main tab opens MainActivity, with the request URI rewritten to the index page
 * carrying that tab. Every other route opens FlutterContainerActivity with the full URI in the
 * flutterUrl extra.
 */
package com.sankuai.meituan.mtmallbiz.container;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sankuai.meituan.mtmallbiz.MainTabConfig;
import com.sankuai.meituan.mtmallbiz.home.MainActivity;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.waimai.router.a.a_2;
import com.sankuai.waimai.router.c.j;

public class FlutterContainerRouteHandler extends a_2 {
    private static final String TAG = "FlutterContainerActivityHandler";

    @NonNull
    @Override
    protected Intent a(@NonNull j request) {
        Uri uri = request.f();
        Logger.info(TAG, "createIntent: " + uri.toString());
        String pageRouteId = uri.getQueryParameter("mtf_page");
        if (!TextUtils.isEmpty(pageRouteId)) {
            Logger.info(TAG, "createIntent: pageRouteId = " + pageRouteId);
            if (MainTabConfig.TabKeys.tabs.contains(pageRouteId)) {
                //根据路由的参数来判断是要跳转到MainActivity还是FlutterContainerActivity
                //如果是底边tab，跳转到MainActivity
                Logger.info(TAG, "createIntent: MainActivity");
                Intent intent = new Intent(request.e(), MainActivity.class);
                // For a listed page key k, the request URI becomes the index URI with tab=k. Any
                // other query parameters on the original URI are not carried over.
                Uri changeUri = Uri.parse("meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/index").buildUpon().appendQueryParameter("tab", pageRouteId).build();
                request.a(changeUri);
                return intent;
            }
        }


        Intent intent = new Intent(request.e(), FlutterContainerActivity.class);
        intent.putExtra("flutterUrl", request.f().toString());
        return intent;
    }

}
