package com.sankuai.meituan.mtmallbiz.home;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.sankuai.meituan.mtmallbiz.container.FlutterContainerFragment;
import com.sankuai.mtflutter.mt_flutter_route.container.d.a_2;

public class MessageFragment extends FlutterContainerFragment {

    public static Fragment newInstance2() {
        a_2 builder = new a_2(MessageFragment.class);

        return builder
                .a(Uri.parse("mallbiz://mall-app.example/mtmallbiz/mtf?mtf_page=message"))
                .b();
    }

}
