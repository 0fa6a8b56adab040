/*
 * Activity that hosts a KNB web fragment. It resolves a page URL from saved state, intent extras
 * or intent data, applies the environment host and query parameters, and passes the result to a
 * NavigationWebFragment as arguments. Back presses, the back key and activity results are
 * forwarded to that fragment. A receiver for go_main and close_page broadcasts is registered in
 * onCreate and unregistered in onDestroy. The current URL is saved so a recreated activity loads
 * the same page.
 */
package com.sankuai.meituan.mtmallbiz.container;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sankuai.meituan.android.knb.KNBWebFragment;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.account2.DevConfig;
import com.sankuai.meituan.mtmallbiz.base.BaseActivity;
import com.sankuai.meituan.mtmallbiz.initial.ui.titans.KNBReceiver;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.meituan.mtmallbiz.utils.UrlUtils;

import java.util.HashMap;

@Keep
public class KNBWebActivity extends BaseActivity {

    private static final String TAG = "KNBWebActivity";

    public static final String URL = "url";
    public static final String INNER_URL = "inner_url";

    /**
     * Holds the URL after the environment host is applied but before addParams. On restore,
     * addParams then runs once on it rather than on an already-extended URL.
     */
    private String mCurrentUrl;
    private KNBWebFragment mKnbFragment;
    private KNBReceiver mReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knb_web_ly);
        // The receiver is registered before the URL check, so onDestroy still unregisters it when
        // an empty URL makes the activity finish early.
        register();
        String url;
        // Lookup order: saved state first; otherwise the url extra, then inner_url, then the url
        // query parameter of the intent data, then the full data string. For example, data whose
        // url parameter is P, with no extras, gives P.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(URL);
        } else {
            url = getUrl();
            if (TextUtils.isEmpty(url) && getIntent().getData() != null) {
                url = getIntent().getData().getQueryParameter(KNBWebActivity.URL);
            }
            if (TextUtils.isEmpty(url)) {
                url = getIntent().getDataString();
            }
        }
        // When no source yields a URL, the page closes instead of opening an empty fragment.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mCurrentUrl = UrlUtils.appendEnvHost(url);
        String paramsUrl = addParams(mCurrentUrl);
        Logger.debug(TAG, "onCreate url = " + paramsUrl);
        // The fragment arguments are every intent extra plus the final URL under the url key,
        // which overrides any url extra.
        mKnbFragment = instantiateFragment(handleIntent(paramsUrl));
        getSupportFragmentManager().beginTransaction().add(R.id.web_content, mKnbFragment).commit();
    }

    /**
     * 给URL增加必要参数
     */
    protected String addParams(String url) {
        Logger.debug(TAG, "addParams() called with: url = [" + url + "]");
        // Common parameters are always appended, while the swimlane value from DevConfig is added
        // only in non-release builds. A subclass can override this method to skip both.
        url = UrlUtils.appendCommonParams(url);
        if (!AppEnv.AppVersion.isRelease()) {
            HashMap<String, String> swimlaneParamsMap = new HashMap<>();
            swimlaneParamsMap.put("swimlane", DevConfig.getInstance().getSwimLane());
            url = UrlUtils.appendParams(url, swimlaneParamsMap);
        }
        return url;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent. Its extras are merged into
        // the live fragment's arguments, overwriting keys with the same name, but nothing here
        // reloads the page.
        setIntent(intent);
        if (mKnbFragment == null) {
            return;
        }
        Bundle bundle = mKnbFragment.getArguments();
        if (bundle == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            bundle.putAll(extras);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both overloads store mCurrentUrl under the url key, which onCreate reads first when
        // restoring.
        outState.putString(URL, mCurrentUrl);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString(URL, mCurrentUrl);
    }

    @Override
    public void onBackPressed() {
        if (mKnbFragment == null) {
            super.onBackPressed();
            return;
        }
        // Back is handed entirely to the web fragment; the activity's own back handling runs only
        // when no fragment exists.
        mKnbFragment.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed here and passed to the fragment, so this key never reaches
            // the activity's onBackPressed while a fragment exists.
            case KeyEvent.KEYCODE_BACK:
                if (mKnbFragment == null) {
                    return super.onKeyDown(keyCode, event);
                }
                mKnbFragment.onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mKnbFragment == null) {
            return;
        }
        // Results are also passed on explicitly to the web fragment.
        mKnbFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        unRegister();
        super.onDestroy();
    }

    private void register() {
        if (mReceiver == null) {
            mReceiver = new KNBReceiver();
        }
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("go_main");
        intentFilter.addAction("close_page");
        // RECEIVER_NOT_EXPORTED restricts delivery of go_main and close_page to broadcasts sent
        // from this app.
        registerReceiver(mReceiver, intentFilter, android.content.Context.RECEIVER_NOT_EXPORTED);
    }

    private void unRegister() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // Clearing the field lets a later register call create a fresh receiver.
        mReceiver = null;
    }

    private Bundle handleIntent(String url) {
        Bundle args = new Bundle();
        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle != null) {
            args.putAll(intentBundle);
        }
        args.putString(URL, url);
        return args;
    }

    /**
     * Returns an empty string, never null, when there is no intent, no extras, or neither url nor
     * inner_url. The url extra wins when both are set.
     */
    private String getUrl() {
        if (getIntent() == null) {
            return "";
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return "";
        }
        String url = bundle.getString(URL);
        if (TextUtils.isEmpty(url)) {
            url = bundle.getString(INNER_URL);
        }
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url;
    }

    protected KNBWebFragment instantiateFragment(Bundle args) {
        // Subclasses can override this to supply another fragment. The default builds a
        // NavigationWebFragment, which must remain a KNBWebFragment for the cast to hold.
        KNBWebFragment webFragment = (KNBWebFragment) Fragment.instantiate(this, NavigationWebFragment.class.getName(), args);
        return webFragment;
    }

}
