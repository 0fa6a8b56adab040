/*
 * Test screen that hands URLs to classes from the router package. The test button converts the
 * field's text, or its hint when the field is empty, with UrlUtils.toRouterUrl, shows the result
 * in a toast and passes it on. Other buttons send a converted login URL, a fixed data-center URL
 * or a login route URI, and one logs out through UserCenter2. Before wiring the buttons, onCreate
 * asks for a fixed set of permissions.
 */
package com.sankuai.meituan.mtmallbiz;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.meituan.epassport.EPassportSDK;
import com.sankuai.meituan.mtmallbiz.base.BaseActivity;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;
import com.sankuai.meituan.mtmallbiz.utils.UrlUtils;

public class MainActivity extends BaseActivity {
    /**
     * Tags the permission request; Android returns the same code, 1000, with the result so it can
     * be told apart from other requests.
     */
    private final int REQUEST_NECESSARY_PERMISSION_REQUEST_CODE = 1000;
    private EditText mUrlInput;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_test);
        requestNecessaryPermission();
        mUrlInput = (EditText)findViewById(R.id.url_input);
        // The hint doubles as the default URL, since the test button falls back to it when the
        // field is empty.
        mUrlInput.setHint("http://portal.test.example/settleinh5/?type=register");
        findViewById(R.id.test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri =  mUrlInput.getText().toString();
                // TextUtils.isEmpty is true only for null or zero length, so a blank field uses
                // the hint while text of only spaces is converted as typed.
                String test = UrlUtils.toRouterUrl(TextUtils.isEmpty(uri) ? mUrlInput.getHint().toString() : uri);
                Toast.makeText(MainActivity.this, test, Toast.LENGTH_LONG).show();
                new com.sankuai.waimai.router.common.b(MainActivity.this, test)
                        .g();
            }
        });

        findViewById(R.id.selflogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same conversion as the test button, but on a fixed login URL instead of the
                // field's text.
                String phloginurl = UrlUtils.toRouterUrl("http://portal.test.example/settleinh5/?type=login");
                new com.sankuai.waimai.router.common.b(MainActivity.this, phloginurl)
                        .g();
            }
        });

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                // This scheme, host and path match the /mtmallbiz/login entry that the generated
                // router init maps to LoginActivity; btn_login below sends the same URI.
                com.sankuai.waimai.router.a_2.a(MainActivity.this, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/login");
            }
        });
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                UserCenter2.getInstance().logout(MainActivity.this, new EPassportSDK.ILogoutCallback() {
                    @Override public void onSuccess() {

                    }

                    @Override public void onFailure(String msg) {

                    }
                });
            }
        });

        findViewById(R.id.restaurant_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new com.sankuai.waimai.router.common.b(MainActivity.this, "http://portal.test.example/datacenter/index.html")
                        .g();
            }
        });


        findViewById(R.id.restaurant_data).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                new com.sankuai.waimai.router.common.b(MainActivity.this, "http://portal.test.example/datacenter/index.html")
                        .g()
                ;
            }
        });

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                com.sankuai.waimai.router.a_2.a(MainActivity.this, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/login");
            }
        });

    }

    private void requestNecessaryPermission() {
        // INTERNET, ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE are normal permissions granted at
        // install, so the user is prompted only for the location, storage and phone-state ones;
        // this runs on every onCreate, recreation included.
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.INTERNET,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.READ_PHONE_STATE}
                , REQUEST_NECESSARY_PERMISSION_REQUEST_CODE);
    }
}
