/*
 * Hosts EPassportSignUpFragment in the container view and installs a SignUpCallBack that takes
 * over the fragment's result handling. A ServerException whose code is 1047 opens a dialog
 * offering a path to login. Other server errors become a toast. Login requests and successful
 * sign-ups are also claimed by returning true.
 */
package com.meituan.epassport.libcore.modules.signup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.R;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.util.ToastUtils;

public class EPassportSignUpActivity extends AppCompatActivity {
    private static final int HAVE_SIGN_UP = 1047;
    private int animateY;
    private View mRootView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // the content has been set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_register);
        String policy = "《隐私协议》";
        String businessName = "商家注册";
        // The fixed policy label and business name are passed with an empty third argument and
        // true as the fourth.
        EPassportSignUpFragment fragment = EPassportSignUpFragment.instance(policy, businessName, "", true);
        fragment.setSignUpCallBack(new SignUpCallBack() {
            @Override
            public boolean interceptSignUpFailed(Throwable throwable) {
                // Any ServerException is reported as handled (true) whatever its code, while other
                // throwables return false.
                if (throwable instanceof ServerException) {
                    ServerException exception = (ServerException) throwable;
                    if (exception != null) {
                        // Code 1047 shows the server's message in a dialog. The positive button
                        // opens the login activity; the negative button has no listener, so it
                        // only dismisses the dialog.
                        if (exception.code == 1047) {
                            new AlertDialog.Builder(EPassportSignUpActivity.this).setTitle("温馨提示")
                                    .setMessage(exception.getErrorMessage())
                                    .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            EPassportSdkManager.startLoginActivity(EPassportSignUpActivity.this);

                                        }
                                    })
                                    .setNegativeButton("更换手机号", null)
                                    .create()
                                    .show();

                        } else {
                            ToastUtils.showToast(EPassportSignUpActivity.this, exception.getErrorMessage());
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean interceptLogin() {
                EPassportSdkManager.startLoginActivity(EPassportSignUpActivity.this);
                return true;
            }

            @Override
            public boolean interceptSignUpSuccess(TokenBaseModel data) {
                // Returns true, claiming the success result without doing anything here.
                return true;
            }
        });
        // commitNowAllowingStateLoss attaches the fragment synchronously, before onCreate returns,
        // and does not throw if the state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNowAllowingStateLoss();
        mRootView = findViewById(R.id.container);
    }
}
