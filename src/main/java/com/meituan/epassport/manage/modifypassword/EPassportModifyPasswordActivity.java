/*
 * Hosts the change-password screen in the shared container layout. Because replace runs on every
 * onCreate, a recreated activity also gets a fresh ChangePasswordFragment.
 */
package com.meituan.epassport.manage.modifypassword;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.manage.R;

/**
 * 修改密码界面
 */
public class EPassportModifyPasswordActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, hence this order.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, ChangePasswordFragment.newInstance()).commit();
    }

}
