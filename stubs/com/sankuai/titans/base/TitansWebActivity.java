// Stand-in for the web container SDK's web screen (outside code, not served by any registry): takes the page
// URL from the intent data (the adapter's URL parameter, or the data itself when it is a web address) and
// shows it in a KNBWebFragment.
package com.sankuai.titans.base;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.sankuai.meituan.android.knb.KNBWebFragment;
import com.sankuai.titans.protocol.services.IContainerAdapter;

public class TitansWebActivity extends FragmentActivity {
    private KNBWebFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        setContentView(content);
        String url = pageUrl(getIntent().getData());
        if (url == null) {
            finish();
            return;
        }
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment = new KNBWebFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(content.getId(), fragment).commit();
    }

    private String pageUrl(Uri data) {
        if (data == null) {
            return null;
        }
        String url = data.getQueryParameter(getIContainerAdapter().h5UrlParameterName());
        if (url == null && ("http".equals(data.getScheme()) || "https".equals(data.getScheme()))) {
            url = data.toString();
        }
        return url;
    }

    @Override
    public void onBackPressed() {
        if (fragment == null) {
            super.onBackPressed();
        } else {
            fragment.onBackPressed();
        }
    }

    @NonNull
    public IContainerAdapter getIContainerAdapter() {
        return new IContainerAdapter() {
            @Override
            public String scheme() {
                return "";
            }

            @Override
            public String h5UrlParameterName() {
                return "url";
            }
        };
    }
}
