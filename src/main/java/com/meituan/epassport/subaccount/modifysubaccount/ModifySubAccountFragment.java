/*
 * Screen for editing an existing sub-account. It reads the account id from the host activity's
 * intent, loads the current details through the presenter, and fills the form. A combined text
 * watcher enables the submit button only when the form is complete; a throttled click then runs
 * local validation before the presenter sends the change. Results return through the
 * ModifySubAccountView callbacks, which let the shared DefaultErrorHandler claim each event first.
 * The country-code popup keeps internationalCode in step with the visible code text.
 */
package com.meituan.epassport.subaccount.modifysubaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.error.ApiError;
import com.meituan.epassport.base.error.ErrorHandler;
import com.meituan.epassport.base.intercode.InterCodeUtils;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.util.ActivityUtils;
import com.meituan.epassport.base.util.DimenUtils;
import com.meituan.epassport.base.util.Logger;
import com.meituan.epassport.base.util.RegexUtils;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.base.widgets.PopListData;
import com.meituan.epassport.base.widgets.PopListWindow;
import com.meituan.epassport.subaccount.R;
import com.meituan.epassport.subaccount.callback.SubAccountHolder;
import com.meituan.epassport.subaccount.modifysubaccount.model.SubAccountInfo;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class ModifySubAccountFragment extends EPassportBaseFragment implements ModifySubAccountView {
    /**
     * Created lazily in showCodePopup and stays null if the activity was already invalid, which
     * dismissCodePopup tolerates.
     */
    private PopListWindow codePopup;

    private ModifySubAccountPresenter presenter;

    private EditText loginEt;
    private EditText passwordEt;
    private EditText confirmPasswordEt;
    private EditText nicknameEt;
    private EditText mobileEt;

    private ImageView arrowImage;
    private Button modifyButton;
    private TextView internationalCodeText;
    private SimpleActionBar actionBar;
    /**
     * Calling code sent with the phone number. It starts at the default and is then overwritten by
     * the popup's initial selection, a user pick, or the loaded account's code.
     */
    private int internationalCode = InterCodeUtils.getDefaultCode();
    /**
     * Taken from the intent extra "subAcc_Id". It is null when the extra is absent and is passed
     * unchanged to both fetch and modify.
     */
    private String subAccountId;
    
    public static ModifySubAccountFragment newInstance() {
        return new ModifySubAccountFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onViewCreated starts the info fetch; onDestroy releases
        // it.
        presenter = new ModifySubAccountPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_modify_sub_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginEt = (EditText) view.findViewById(R.id.login_et);
        passwordEt = (EditText) view.findViewById(R.id.password_et);
        confirmPasswordEt = (EditText) view.findViewById(R.id.confirm_password_et);
        mobileEt = (EditText) view.findViewById(R.id.mobile_et);
        nicknameEt = (EditText) view.findViewById(R.id.nickname_et);
        modifyButton = (Button) view.findViewById(R.id.modify_btn);
        arrowImage = (ImageView) view.findViewById(R.id.international_code_arrow);
        internationalCodeText = (TextView) view.findViewById(R.id.international_code_tv);

        // Runs before the click subscriptions so the code text and internationalCode are
        // initialised. The popup is anchored to the mobile row.
        showCodePopup(view.findViewById(R.id.mobile_container));

        // throttleFirst keeps the first tap and drops repeats within one second.
        RxView.clicks(view.findViewById(R.id.international_code_container))
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(this::onCodeContainerClick);

        // The same one-second throttle stops quick double taps from sending two modify requests.
        RxView.clicks(modifyButton)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(this::onModifyClick);

        actionBar = (SimpleActionBar)view.findViewById(R.id.action_bar);
        actionBar.init();

        subAccountId = getActivity().getIntent().getStringExtra("subAcc_Id");
        // Fetch starts before setupValidation; the loaded values arrive later through showInfo and
        // trigger the text watchers.
        presenter.fetchSubAccountInfo(subAccountId);
        setupValidation();
    }

    private void onCodeContainerClick(Void ignored) {
        dismissCodePopup();
    }


    private void onModifyClick(Void ignore) {
        submit();
    }

    private void setupValidation() {
        loginEt.setEnabled(false);
        passwordEt.requestFocus();

        // combineLatest emits only after each field has emitted once. RxTextView.textChanges emits
        // the current text on subscribe, so the button state is set immediately and re-checked on
        // every edit.
        Observable.combineLatest(RxTextView.textChanges(passwordEt),
                RxTextView.textChanges(confirmPasswordEt),
                RxTextView.textChanges(mobileEt),
                RxTextView.textChanges(nicknameEt),
                ModifySubAccountFragment::isFormValid)
                .subscribe(isEnable -> updateSubmitEnabled(isEnable));
    }

    // Mobile and nickname are required; the two password fields must be both empty or both filled.
    private static Boolean isFormValid(CharSequence s1, CharSequence s2, CharSequence s3, CharSequence s4) {
        // Example: mobile and nickname filled, password empty and confirm filled gives false,
        // because the pair is neither all blank nor all non-empty.
        return StringUtils.allNonEmpty(s3, s4) && (StringUtils.allBlank(s1, s2) || StringUtils.allNonEmpty(s1, s2));
    }

    private void updateSubmitEnabled(Boolean isEnable) {
        Logger.debug("enable", "is enable:" + isEnable);
        modifyButton.setEnabled(isEnable);
    }

    private void submit() {
        // Button enabling only checks that fields are present; format and password equality are
        // enforced here before sending.
        if (validateInput()) {
            // Sends the confirm value, which validateInput has already required to equal the
            // password whenever either is set. An empty value makes the presenter send no
            // password.
            presenter.modifySubAccount(subAccountId, getNickname(), getConfirmPassword(), getInternationalCode(), getMobile());
        }
    }

    private boolean validateInput() {
        // Password checks apply only when either field is filled, so both empty skips them.
        if (!TextUtils.isEmpty(getPassword()) || !TextUtils.isEmpty(getConfirmPassword())) {
            if (!RegexUtils.isValidPassword(getPassword())) {
                showToast(R.string.epassport_password_rule);
                return false;
            }
            if (!TextUtils.equals(getPassword(), getConfirmPassword())) {
                showToast(R.string.epassport_confirm_password_not_same);
                return false;
            }
        }
        if (!RegexUtils.isMaskedNumber(getMobile())) {
            showToast(R.string.epassport_mobile_illegle);
            return false;
        }
        return true;
    }

    private void dismissCodePopup() {
        if (codePopup != null) {
            codePopup.toggle(true);
        }
    }

    private void showCodePopup(View v) {
        // Returns early when the host activity is gone, which leaves codePopup null and the code
        // text at its layout default.
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }


        if (codePopup == null) {
            codePopup = new PopListWindow<>(getActivity());
        }
        codePopup.setOnPopListener(new PopListWindow.OnPopListener<Integer>() {
            @Override
            public void onShow() {
                arrowImage.setImageResource(R.drawable.epassport_ic_arrow_up);
            }

            @Override
            public void onItemSelected(PopListData.Item<Integer> item) {
                // A null item or value is ignored, so the previous code stays.
                if (item != null && item.getValue() != null) {
                    internationalCodeText.setText(String.format(Locale.getDefault(), "+%d", item.getValue()));
                    internationalCode = item.getValue();
                }
            }

            @Override
            public void onDismiss() {
                arrowImage.setImageResource(R.drawable.epassport_ic_arrow_down);
            }
        });

        codePopup.init(v, InterCodeUtils.codeList, R.layout.epassport_poplist_item);
        // Syncs the text and the field with the item the popup reports as selected after init.
        internationalCodeText.setText(InterCodeUtils.formatCode(codePopup.getSelectedItem()));
        internationalCode = InterCodeUtils.getCode(codePopup.getSelectedItem());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes pending requests so their callbacks do not reach this destroyed fragment.
        presenter.release();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.onVisibilityChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // presenter.start has an empty body, so resuming does not reload anything.
        presenter.start();
    }

    private String getPassword() {
        return DimenUtils.getText(passwordEt);
    }

    private String getConfirmPassword() {
        return DimenUtils.getText(confirmPasswordEt);
    }

    private String getMobile() {
        return DimenUtils.getText(mobileEt);
    }

    private String getNickname() {
        return DimenUtils.getText(nicknameEt);
    }

    private int getInternationalCode() {
        return internationalCode;
    }

    @Override
    public void showInfo(SubAccountInfo subAccountInfo) {
        SubAccountInfo.BizAcctInfo info = subAccountInfo.getBizAcctInfoTO();
        loginEt.setText(info.getLogin());
        // The labeled block lets a match leave both the loop and the block at once. Example:
        // interCode "1" parses to 1; if codeList holds an item with value 1, its text is shown and
        // internationalCode becomes 1. A non-numeric or null code lands in catch and shows the raw
        // string, and internationalCode stays unchanged. A number missing from the list changes
        // neither.
        get:
        {
            try {
                int interCode = Integer.parseInt(info.getInterCode());
                for (PopListData.Item<Integer> item : InterCodeUtils.codeList) {
                    if (item.getValue() == interCode) {
                        internationalCodeText.setText(item.getText());
                        internationalCode = interCode;
                        break get;
                    }
                }
            } catch (Exception e) {
                internationalCodeText.setText(info.getInterCode());
            }
        }
        // Setting these fields fires the textChanges watchers, so the submit button follows the
        // loaded values.
        mobileEt.setText(info.getPhone());
        nicknameEt.setText(info.getName());
    }

    /**
     * Reached when the info fetch fails. Unless the handler claims the error, a toastable error
     * shows its message and closes the screen.
     */
    @Override
    public void showModifyError(Throwable throwable) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        ApiError error = ErrorHandler.getInstance().parse(throwable);
        // A true return means the handler took over, so no toast or finish follows.
        if (SubAccountHolder.getErrorHandler().onFragmentError(getActivity(), error)) {
            return;
        }
        // An error that should not toast leaves the screen open with no message.
        if (error != null && error.shouldShowToast()) {
            showToast(error.getMessage());
            getActivity().finish();
        }
    }

    @Override
    public void onModifySuccess() {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // Success goes to onFragmentEvent first; the default returns false, so the toast and
        // finish run.
        if (SubAccountHolder.getErrorHandler().onFragmentEvent(getFragmentActivity())) {
            return;
        }
        showToast(StringUtils.getStringById(R.string.epassport_modify_success));
        getActivity().finish();
    }

    /**
     * Reached when a modify request fails after retry handling. Unlike showModifyError, it never
     * finishes the activity.
     */
    @Override
    public void showUpdateError(Throwable throwable) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        ApiError apiError = ErrorHandler.getInstance().parse(throwable);
        if (SubAccountHolder.getErrorHandler().onFragmentFailure(getActivity(), apiError)) {
            return;
        }
        if (apiError != null && apiError.shouldShowToast()) {
            showToast(apiError.getMessage());
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // Used by the presenter's retry helper; getActivity returns null once the fragment is
        // detached.
        return this.getActivity();
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }
}
