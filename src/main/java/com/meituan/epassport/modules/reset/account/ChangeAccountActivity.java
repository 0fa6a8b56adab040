/*
 * Lets a logged-in user change the account name: it shows the current login from EPassportSDK,
 * enables the complete button only while the new-account field has text, and sends that text to
 * the presenter on each click. On success the new name is saved to the local account cache, a
 * toast confirms it and the activity closes. On failure the server's message is toasted and the
 * screen stays open for another try. The presenter comes from the overridable createPresenter and
 * is detached in onDestroy.
 */
package com.meituan.epassport.modules.reset.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.base.ApiHolder;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.theme.ThemeManager;
import com.meituan.epassport.utils.AccountCacheUtils;
import com.meituan.epassport.utils.ClearButtonBinder;
import com.meituan.epassport.utils.ResourceUtils;
import com.meituan.epassport.utils.ToastUtils;

import rx.c;
import rx.functions.b;
import rx.functions.f;

public class ChangeAccountActivity extends BaseActivity implements ChangeAccountContract.View2 {

    private EditText mNewAccount;
    private ImageView mClear;
    private Button mCompleteButton;
    /**
     * Assigned in onCreate from createPresenter; every button click and the onDestroy cleanup go
     * through it.
     */
    private ChangeAccountContract.ChangeAccountPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView(R.layout.epassport_activity_change_account, true);

        setToolbarTitle(R.string.epassport_change_account);
        setBackButtonImage(ThemeManager.config.getBackButtonRes());

        // The field is also assigned inside createPresenter. An override must return a non-null
        // presenter, because onDestroy calls detach without a null check.
        mPresenter = createPresenter();
        // findViews must run before handleInteraction, which uses the field, icon and button it
        // looks up.
        findViews();
        handleInteraction();
    }

    /**
     * Provides the presenter; sub-classes may override it.
     *
     * @return the ChangeAccountPresenter object.
     */
    protected ChangeAccountContract.ChangeAccountPresenter createPresenter() {
        // The default presenter receives this activity as its view together with the API instance
        // from ApiHolder.
        mPresenter = new ChangeAccountPresenterImpl(this, ApiHolder.getApi());
        return mPresenter;
    }

    @Override
    protected void onDestroy() {
        // This runs once, when the activity is destroyed.
        mPresenter.detach();
        super.onDestroy();
    }

    private void findViews() {
        TextView original = (TextView) findViewById(R.id.origin_account);
        mNewAccount = (EditText) findViewById(R.id.user_account);
        mClear = (ImageView) findViewById(R.id.username_clear);
        mCompleteButton = (Button) findViewById(R.id.complete_button);
        mCompleteButton.setBackgroundResource(ThemeManager.config.getButtonBackgroundRes());

        String login = EPassportSDK.getInstance().getLogin(this);

        // The current login is formatted into the resource text, so the user sees which account is
        // being renamed.
        original.setText(String.format(ResourceUtils.getString(R.string.epassport_sub_edit_account_account), login));
    }

    private void handleInteraction() {
        // Handles displaying the clear icon
        final c<CharSequence> evtCodeObs = com.jakewharton.rxbinding.widget.c.a(mNewAccount);
        final c<Boolean> evtCodeEnableObs = com.jakewharton.rxbinding.view.b.b(mNewAccount);

        // The clear icon is bound twice, once to the two streams taken from the field and once to
        // the field itself.
        ClearButtonBinder.bind(mClear, evtCodeObs, evtCodeEnableObs);
        ClearButtonBinder.bind(mClear, mNewAccount);

        // The function shown turns each text into true when it is non-empty, and the action hands
        // that value to setEnabled, so clearing the field disables the button again.
        evtCodeObs.d(new f<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return !TextUtils.isEmpty(charSequence);
            }
        }).c(new b<Boolean>() {
            @Override
            public void call(Boolean hasText) {
                mCompleteButton.setEnabled(hasText);
            }
        });

        // Submits the new account when the complete button is clicked
        com.jakewharton.rxbinding.view.b.a(mCompleteButton).c(new b<Void>() {
            @Override
            public void call(Void aVoid) {
                // The text is read at click time; apart from the button being enabled, nothing is
                // checked before the presenter is called.
                mPresenter.changeAccount(mNewAccount.getText().toString());
            }
        });
    }

    @Override
    public void changeSuccess() {
        // The cached value is the field's current text, not a value taken from the server reply.
        AccountCacheUtils.saveAccount(ChangeAccountActivity.this, mNewAccount.getText().toString());

        ToastUtils.show(ChangeAccountActivity.this, getString(R.string.epassport_account_changed));
        finish();
    }

    @Override
    public void changeFailed(BizApiResponse<IntResult> response) {
        // The localized failure text is handed to getErrorMsg and its result is shown; the
        // activity is not finished, so the user can edit and retry.
        ToastUtils.show(ChangeAccountActivity.this, response.getErrorMsg(getString(R.string.epassport_change_account_failed)));
    }

}
