/*
 * Shows a full-screen dialog where the user enters a phone number and a code, whose countdown
 * button uses the retrieve-voice-code label, and passes the login result on to a caller-supplied
 * callback. The static showVerifyFragment adds a fresh instance to the callback's fragment
 * manager, first removing any instance already under the same tag. onCreateView builds a
 * VoiceViewController and a VoiceLoginPresenter and binds the input views. Pressing submit builds
 * a MobileLoginInfo from the current inputs and hands it to the presenter. Results come back
 * through onPostSuccess or onPostFailure and reach the callback only while the host activity is
 * alive and a callback is set.
 */
package com.meituan.epassport.component.voice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.epassport.AppContextHolder;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.CountryCodes;
import com.meituan.epassport.core.basis.FragmentResultCallback;
import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.core.controller.extra.LoginModeUtils;
import com.meituan.epassport.core.view.TickerInputText;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.ResourceUtils;
import com.meituan.epassport.utils.ToastUtils;

/**
 * Dialog for logging in with a voice verification code.
 */
public class YodaVoiceFragment extends SimpleDialogFragment {

    /**
     * Receives login results. It stays null unless setCallback runs, and in that case
     * handleMissingCallback dismisses the dialog instead of forwarding.
     */
    private FragmentResultCallback<BizApiResponse<User>> callback;
    private VoiceViewController viewHelper;
    private VoiceLoginPresenter loginExecutor;
    private SimpleActionBar actionBar;
    protected TextView internationalCodeView;
    protected EditText phoneNumberInput;
    protected EditText smsCodeInput;
    private TickerInputText tickerInput;
    protected Button mobileControllerButton;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epassport_v2_login_voice, container, false);
        // initViews creates the controller and presenter before bindViews wires the submit button,
        // so a click always finds loginExecutor set.
        initViews(view);
        ViewUtils.setThemeBackground((ViewGroup) view.findViewById(R.id.root));
        return view;
    }

    @Override
    public void onPostSuccess(Object response) {
        // Unchecked cast: the response is assumed to be a BizApiResponse<User>, and any other type
        // throws ClassCastException here.
        handleLoginResponse((BizApiResponse<User>) response);
    }

    public void setCallback(FragmentResultCallback<BizApiResponse<User>> callback) {
        this.callback = callback;
    }


    /**
     * Returns true only when a new fragment was added, and false when the callback is null or its
     * fragment manager is destroyed. Any Throwable while showing is rethrown as an
     * EpassportException with a fixed message.
     */
    public static boolean showVerifyFragment(FragmentResultCallback<BizApiResponse<User>> callback,
                                             Bundle arguments) throws EpassportException {
        boolean result = false;
        if (callback != null) {
            FragmentManager fragmentManager = callback.getOwnerFragmentManager();
            if (!fragmentManager.isDestroyed()) {
                try {
                    // Flushes pending transactions so findFragmentByTag can see an instance added
                    // by an earlier call that has not yet committed.
                    fragmentManager.executePendingTransactions();
                    YodaVoiceFragment fragment =
                            (YodaVoiceFragment) fragmentManager.findFragmentByTag(
                                    YodaVoiceFragment.class.getSimpleName());
                    if (fragment != null) {
                        // Removing the old instance keeps at most one dialog under this tag.
                        // commitAllowingStateLoss lets the change run even after the host's state
                        // has been saved.
                        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                    // Reflection goes through the public no-argument constructor, so that
                    // constructor must stay accessible.
                    fragment = YodaVoiceFragment.class.newInstance();
                    fragment.setArguments(arguments);
                    fragment.setCallback(callback);
                    // The fragment is added without a container and tagged with the simple class
                    // name, the same tag the lookup above searches for.
                    fragmentManager.beginTransaction().
                            add(fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
                    result = true;
                } catch (Throwable e) {
                    throw new EpassportException("cannot show SMS verification fragment");
                }
            }
        }
        return result;
    }

    private void initViews(View view) {
        viewHelper = new VoiceViewController(this, view);
        loginExecutor = new VoiceLoginPresenter(this);
        bindViews(view);
        setupCloseButton();
    }

    private void setupCloseButton() {
        // The dialog is dismissed only while it is still attached to an activity.
        actionBar.setBackListener(v -> {
            if (getActivity() != null) {
                dismissAllowingStateLoss();
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        if (viewHelper != null) {
            viewHelper.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewHelper != null) {
            viewHelper.onDestroy();
        }
    }

    private void bindViews(View root) {
        mobileControllerButton = (Button) root.findViewById(R.id.mobile_controller_btn);
        internationalCodeView = (TextView) root.findViewById(R.id.international_code);
        smsCodeInput = (EditText) root.findViewById(R.id.sms_code);
        phoneNumberInput = (EditText) root.findViewById(R.id.phone_number);
        tickerInput = (TickerInputText) root.findViewById(R.id.container_phone);
        tickerInput.setCountDownButtonText(R.string.epassport_retrieve_voice_code);
        actionBar = (SimpleActionBar) root.findViewById(R.id.weak_action_bar);
        // buildLoginInfo runs the same mode test to decide whether the international code comes
        // from this view or from the default.
        int visible = LoginModeUtils.showInterCode(mode()) ? View.VISIBLE : View.GONE;
        internationalCodeView.setVisibility(visible);

        // Each click reads the inputs again, so the presenter always gets the text as it is at
        // that moment.
        mobileControllerButton.setOnClickListener((v) -> loginExecutor.execute(buildLoginInfo()));
    }

    protected MobileLoginInfo buildLoginInfo() {
        MobileLoginInfo mobileLoginInfo = new MobileLoginInfo();
        // partType stays 0 when the mode skips it. Otherwise it comes from AccountGlobal, which
        // throws if initAccountParams was never called.
        int partType = 0;
        if (!LoginModeUtils.skipPartType(mode())) {
            partType = AccountGlobal.INSTANCE.getAccountParams().getPartType();
        }
        if (LoginModeUtils.showInterCode(mode())) {
            mobileLoginInfo.setInterCode(CountryCodes.toInterCode(internationalCodeView.getText().
                    toString()));
        } else {
            // When the code view is hidden, its text is ignored and the default international code
            // is sent.
            mobileLoginInfo.setInterCode(CountryCodes.getDefaultInterCode());
        }
        mobileLoginInfo.setSmsCode(smsCodeInput.getText().toString());
        mobileLoginInfo.setMobile(phoneNumberInput.getText().toString());
        mobileLoginInfo.setPartType(partType);
        return mobileLoginInfo;
    }

    @Override
    public int mode() {
        // The mode is fixed to the default, so the visibility and part-type choices above all
        // follow from it.
        return LoginModeUtils.defaultMode();
    }

    public void handleLoginResponse(BizApiResponse<User> response) {
        // The result is forwarded only when handleMissingCallback reports that delivery is
        // possible.
        if (!handleMissingCallback()) {
            callback.onPostSuccess(response);
        }
    }

    @Override
    public void onPostFailure(EpassportException e) {
        if (!handleMissingCallback()) {
            callback.onPostFailure(e);
        }
    }

    /**
     * Returns true, with a retry toast, when the result cannot be delivered. If the activity is
     * null or finishing, it only shows the toast. If the activity is alive but no callback is set,
     * it also dismisses the dialog. In every other case it returns false.
     */
    private boolean handleMissingCallback() {
        boolean rst = true;
        if (getActivity() == null || getActivity().isFinishing()) {
            ToastUtils.showShort(AppContextHolder.appContext,
                    ResourceUtils.getString(R.string.epassport_login_failed_retry));
        } else if (callback == null && !getActivity().isFinishing()) {
            dismissAllowingStateLoss();
            ToastUtils.showShort(AppContextHolder.appContext,
                    ResourceUtils.getString(R.string.epassport_login_failed_retry));
        } else {
            rst = false;
        }
        return rst;
    }

}
