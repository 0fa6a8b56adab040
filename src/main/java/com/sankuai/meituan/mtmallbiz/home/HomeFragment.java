/*
 * Home tab page. newInstance has the Flutter route builder create a HomeFragment bound to the
 * mtf_page=home URI, and MainActivity places that fragment first in its tab container, visible at
 * start.
 */
package com.sankuai.meituan.mtmallbiz.home;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;

import com.sankuai.meituan.mtmallbiz.container.FlutterContainerFragment;

/**
 * {@link HomeFragment} 首页container
 */
@Keep
public class HomeFragment extends FlutterContainerFragment {
    public static Fragment newInstance() {
        return new com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteFragment.Builder(HomeFragment.class)
                .setUri(Uri.parse("meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/mtf?mtf_page=home"))
                .build();
    }
}
