/*
 * A confirmation screen for leaving. Cancel simply closes it. Confirm closes it and then asks
 * UserCenter2 to log out, showing a short centered toast if the logout reports failure. A
 * successful logout triggers nothing more, since the screen is already gone.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui.titans;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.meituan.epassport.base.network.LogoutCallback;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.base.BaseActivity;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;

/**
 * 退出确认弹框：确认后关闭页面并退出登录，失败时提示。
 */
public class ExitConfirmDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_confirm_dialog);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first removes the dialog at once instead of after the logout round
                // trip. The callbacks below still use this activity as their Context.
                finish();
                UserCenter2.getInstance().logout(ExitConfirmDialogActivity.this, new LogoutCallback() {
                    @Override
                    public void onFailure(String str) {
                        Toast toast = Toast.makeText(ExitConfirmDialogActivity.this,
                                "退出登录失败，请稍后重试",
                                Toast.LENGTH_SHORT);
                        // Zero x and y offsets put the toast exactly in the screen center.
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }
        });
    }
}
