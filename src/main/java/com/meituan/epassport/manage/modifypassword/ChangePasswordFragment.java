/*
 * Screen for changing a password the user still knows. The user enters the current and new
 * password, the input is checked locally, and the pair goes to a presenter that calls the server
 * and reports back through the ChangePasswordView callbacks. Tip texts are read from the host
 * activity's intent in onCreate and shown once the view exists. The same tips are passed on to the
 * forgot-password flow when its link is used. Lifecycle callbacks are relayed to the presenter,
 * and page views and clicks are tracked with the account id read in onViewCreated.
 */
package com.meituan.epassport.manage.modifypassword;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.error.ApiError;
import com.meituan.epassport.base.error.ErrorHandler;
import com.meituan.epassport.base.network.model.NeedChangeModel;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.tracking.StatUtil;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.util.ActivityUtils;
import com.meituan.epassport.base.util.DimenUtils;
import com.meituan.epassport.base.util.RegexUtils;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.base.widget.ButtonStateManager;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.holder.HandlerHolder;
import com.meituan.epassport.manage.modifypassword.forgot.EPassportModifyForgotPasswordActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ChangePasswordFragment extends EPassportBaseFragment implements ChangePasswordView {

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    /**
     * Created in onCreate. Every click handler and lifecycle relay below assumes onCreate has
     * already run.
     */
    private IChangePasswordPresenter presenter;

    private TextView originPwdView;
    private TextView newPwdView;

    private Button completeButton;
    private SimpleActionBar actionBar;
    private TextView firstTipsView;
    private TextView secondTipsView;

    /**
     * Stay null when the intent lacks the extra or the extra is empty. onViewCreated then keeps
     * the layout's own first tip and hides the second tip view.
     */
    private String firstTips;
    private String secondTips;
    /**
     * Business account id taken from the SDK account in onViewCreated and attached to every
     * tracking event. It is zero until then.
     */
    private int accountId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built before the intent check, so it exists even when the activity has
        // no intent and the method returns early.
        presenter = new ChangePasswordPresenter(this);
        if (getActivity().getIntent() == null) {
            return;
        }
        String firstTipsValue = getActivity().getIntent().getStringExtra("first_tips");
        String secondTipsValue = getActivity().getIntent().getStringExtra("second_tips");

        // Empty extras are skipped, so a tip is either null or non-empty and never an empty
        // string.
        if (!TextUtils.isEmpty(firstTipsValue)) {
            this.firstTips = firstTipsValue;
        }

        if (!TextUtils.isEmpty(secondTipsValue)) {
            this.secondTips = secondTipsValue;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epassport_fragment_change_pwd, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accountId = EPassportSdkManager.getAccount().getBizAcctId();
        originPwdView = (TextView) view.findViewById(R.id.origin_pwd);
        newPwdView = (TextView) view.findViewById(R.id.new_pwd);
        completeButton = (Button) view.findViewById(R.id.complete_button);
        // throttleFirst lets the first click through and drops any further clicks in the next
        // second, so a double tap sends a single request.
        RxView.clicks(completeButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onCompleteClicked);

        actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
        actionBar.init();

        firstTipsView = (TextView) view.findViewById(R.id.first_tips);
        secondTipsView = (TextView) view.findViewById(R.id.second_tips);
        if (!TextUtils.isEmpty(firstTips)) {
            firstTipsView.setText(firstTips);
        }
        // The second tip view is hidden when there is no text. The first tip view is never hidden
        // and just keeps its layout text when no tip was passed.
        if (TextUtils.isEmpty(secondTips)) {
            secondTipsView.setVisibility(View.GONE);
        } else {
            secondTipsView.setText(secondTips);
            secondTipsView.setVisibility(View.VISIBLE);
        }

        View forgotButton = view.findViewById(R.id.forgot_old_password);
        // Only visibility depends on the theme. The click stream below is subscribed either way,
        // but a GONE view receives no clicks.
        forgotButton.setVisibility(ThemeConfig.current.isForgotPasswordVisible() ? View.VISIBLE : View.GONE);
        RxView.clicks(view.findViewById(R.id.forgot_old_password))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onForgotClicked);

        // ButtonStateManager ties the complete button's state to the contents of the two password
        // inputs.
        ButtonStateManager.create()
                .bind(originPwdView).bind(newPwdView).bindButton(completeButton);
    }

    /**
     * Opens the forgot-password flow only when the token's need-change model exists and does not
     * require binding a mobile number. A null model, or one that requires binding, gets a toast
     * asking the user to bind a mobile number first. The click is tracked in both cases.
     */
    private void onForgotClicked(Void v) {
        NeedChangeModel changeModel = TokenStore.getTokenBaseModel().getNeedChange();
        if (changeModel != null && !changeModel.isNeedBindMobile()) {
            startActivity(EPassportModifyForgotPasswordActivity.newIntent(getContext(), firstTips, secondTips));
        } else {
            showToast("请先绑定手机号后再操作哦");
        }

        // 忘记密码
        Map<String, Object> valTags = new HashMap<>();
        // Tracking expects the account id nested under a "custom" key rather than at the top level
        // of the tag map.
        Map<String, Object> custom = new HashMap<>();
        custom.put("accountId", accountId);
        valTags.put("custom", custom);
        StatUtil.trackClick("42226642", "c_merchant_307vt7a7", "b_merchant_pgcoiv4d_mc", valTags);
    }

    private void onCompleteClicked(Void v) {
        submitChange();
    }

    /**
     * Tracking runs only after validation passes and the request has been handed to the presenter,
     * so rejected input is never counted as a submit.
     */
    private void submitChange() {
        if (!validateInput()) {
            return;
        }

        presenter.resetPassword(DimenUtils.getText(originPwdView),
                DimenUtils.getText(newPwdView));

        Map<String, Object> valTags = new HashMap<>();
        Map<String, Object> custom = new HashMap<>();
        custom.put("accountId", accountId);
        valTags.put("custom", custom);
        StatUtil.trackClick("42226642", "c_merchant_307vt7a7", "b_merchant_lrakhn64_mc", valTags);
    }

    /**
     * Checks run in order: current password empty, new password empty, then the password rule on
     * the new password only. The first failure shows its toast and returns false. Example: an
     * empty current password triggers the first toast even when the new password is also invalid.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(DimenUtils.getText(originPwdView))) {
            showToast(StringUtils.getStringById(R.string.epassport_please_enter_origin_pwd));
            return false;
        }
        if (TextUtils.isEmpty(DimenUtils.getText(newPwdView))) {
            showToast(StringUtils.getStringById(R.string.epassport_please_enter_new_pwd));
            return false;
        }
        if (!RegexUtils.isValidPassword(DimenUtils.getText(newPwdView))) {
            showToast(R.string.epassport_password_rule);
            return false;
        }
        return true;
    }

    @Override
    public void onChangeSuccess() {
        // Skips all UI work when the activity is already gone. If the password handler returns
        // true it takes over, and the toast and finish are skipped.
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }

        if (HandlerHolder.getPasswordErrorHandler().handle(getActivity())) {
            return;
        }

        showToast(StringUtils.getStringById(R.string.epassport_change_pwd_success));
        getActivity().finish();
    }

    @Override
    public void onError(Throwable throwable) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }

        // apiError may be null. A message is toasted only when the parsed error exists and asks to
        // be shown, and only if the password handler did not consume it.
        ApiError apiError = ErrorHandler.getInstance().parse(throwable);

        if (HandlerHolder.getPasswordErrorHandler().handle(getActivity(), apiError)) {
            return;
        }

        if (apiError != null && apiError.shouldShowToast()) {
            showToast(apiError.getMessage());
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    // 埋点相关的
    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible, so a page start is reported again
        // after returning from the forgot-password flow.
        Map<String, Object> valTags = new HashMap<>();
        Map<String, Object> custom = new HashMap<>();
        custom.put("accountId", accountId);
        valTags.put("custom", custom);
        StatUtil.trackPageStart("42226642", "c_merchant_307vt7a7", valTags);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.onHiddenChanged(hidden);
    }
}
