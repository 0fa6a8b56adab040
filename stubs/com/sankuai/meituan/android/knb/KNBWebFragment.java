// Stand-in for the web container SDK's web page fragment (outside code, not served by any registry):
// hosts a KNBWebCompat and loads the "url" argument.
package com.sankuai.meituan.android.knb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class KNBWebFragment extends Fragment {
    protected KNBWebCompat knbWebCompat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        knbWebCompat = new KNBWebCompat(getActivity());
        View view = knbWebCompat.onCreateView();
        onWebCompatCreated();
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (url != null) {
            knbWebCompat.loadUrl(url);
        }
        return view;
    }

    protected void onWebCompatCreated() {
    }

    public KNBWebCompat.WebSettings getWebSettings() {
        return knbWebCompat == null ? null : knbWebCompat.getWebSettings();
    }

    public void onBackPressed() {
        if ((knbWebCompat == null || !knbWebCompat.onBackPressed()) && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (knbWebCompat != null) {
            knbWebCompat.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        if (knbWebCompat != null) {
            knbWebCompat.onDestroy();
        }
        super.onDestroyView();
    }
}
