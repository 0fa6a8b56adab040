package com.sankuai.meituan.mtmallbiz.home;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.sankuai.meituan.mtmallbiz.container.FlutterContainerFragment;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteFragment;

public class MessageFragment extends FlutterContainerFragment {

    public static Fragment newInstance2() {
        FlutterRouteFragment.Builder builder = new FlutterRouteFragment.Builder(MessageFragment.class);

        return builder
                .setUri(Uri.parse("meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/mtf?mtf_page=message"))
                .build();
    }

}
