/*
 * Shows a form for editing an existing sub-account and submits the changes through
 * ModifySubAccountPresenter, which reports back through the ModifySubAccountView methods.
 * onViewCreated binds the views, sets up the country-code popup, asks the presenter to load the
 * account named by the hosting Activity's intent extra, and then starts watching the inputs. The
 * loaded account fills the form through showAccountInfo. The modify button runs local validation
 * before passing nickname, password, country code and mobile to the presenter. Each result goes
 * first to the modify-sub-account callback from CallbackManager, which can take over; otherwise
 * the fragment shows a toast and may close the Activity.
 */
package com.meituan.epassport.libcore.modules.modifysubaccount;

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
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.CountryCodes;
import com.meituan.epassport.core.error.ErrorHandler;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.libcore.network.bean.SubAccountBean;
import com.meituan.epassport.plugins.callbacks.CallbackManager;
import com.meituan.epassport.utils.ActivityUtils;
import com.meituan.epassport.utils.Logger;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.ResourceUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListItem;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindow;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func4;

public class EPassportModifySubAccountFragment extends BaseFragment implements ModifySubAccountView{

    private EditText loginEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private EditText mobileEditText;
    private EditText nicknameEditText;
    private Button modifyButton;
    private TextView interCodeText;
    private SimpleActionBar actionBar;
    /**
     * Read from the Activity's intent in onViewCreated and passed unchanged to both the load call
     * and the modify call; it is not checked for null here.
     */
    private String accountId;
    /**
     * Created in onCreate, before any view exists. It receives the fragment's pause, hidden-state
     * and destroy events from the overrides below.
     */
    private ModifySubAccountPresenter presenter;
    /**
     * This default only holds until initInterCodePopup replaces it with the popup's initial
     * selection. After that it changes when the loaded account's code matches an item or when the
     * user picks an item.
     */
    private int interCode = CountryCodes.getDefaultInterCode();
    private ImageView interCodeArrow;
    private PopupListWindow interCodePopup;

    public static EPassportModifySubAccountFragment newInstance() {
        return new EPassportModifySubAccountFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        loginEditText = (EditText) view.findViewById(R.id.login_et);
        passwordEditText = (EditText) view.findViewById(R.id.password_et);
        confirmPasswordEditText = (EditText) view.findViewById(R.id.confirm_password_et);
        mobileEditText = (EditText) view.findViewById(R.id.mobile_et);
        nicknameEditText = (EditText) view.findViewById(R.id.nickname_et);
        modifyButton = (Button) view.findViewById(R.id.modify_btn);

        interCodeArrow = (ImageView) view.findViewById(R.id.international_code_arrow);
        interCodeText = (TextView) view.findViewById(R.id.international_code_tv);
        // Must run after interCodeArrow and interCodeText are bound, because it sets the code
        // label at once and its listener swaps the arrow image.
        initInterCodePopup(view.findViewById(R.id.mobile_container));

        // throttleFirst lets only the first click in each one-second window through, so rapid taps
        // open the popup once.
        RxView.clicks(view.findViewById(R.id.international_code_container))
                .throttleFirst(1, java.util.concurrent.TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        showInterCodePopup();
                    }
                });


        // Same one-second throttle here, so a double tap produces a single submit and therefore a
        // single modify request.
        RxView.clicks(modifyButton)
                .throttleFirst(1, java.util.concurrent.TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        submit();
                    }
                });
        actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
        actionBar.setLeftImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips finish when ActivityUtils reports the Activity as invalid.
                if (!ActivityUtils.isInvalid(getActivity())) {
                    getActivity().finish();
                }
            }
        });


        // The popup is already set up by this point, so a known country code on the loaded account
        // overrides the popup's initial selection instead of being overwritten by it.
        accountId = getActivity().getIntent().getStringExtra(CountryCodes.EXTRA_ACCOUNT_ID);
        presenter.loadSubAccount(accountId);
        // Runs after the load request. Text that showAccountInfo later puts into the fields fires
        // the text watchers and re-evaluates the button.
        bindInputWatchers();
    }


    private void bindInputWatchers() {
        // The login name is display-only: showAccountInfo fills it, the user cannot edit it, and
        // it is not part of the modify request.
        loginEditText.setEnabled(false);
        passwordEditText.requestFocus();
        // The button is enabled when phone and nickname are filled and the two password fields are either both empty or both filled
        Observable.combineLatest(
                RxTextView.textChanges(passwordEditText),
                RxTextView.textChanges(confirmPasswordEditText),
                RxTextView.textChanges(mobileEditText),
                RxTextView.textChanges(nicknameEditText), new Func4<CharSequence, CharSequence, CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence password, CharSequence confirmPassword, CharSequence phone, CharSequence nickName) {
                        boolean isPhoneEnable = ResourceUtils.noneEmpty(phone, nickName);
                        // Example: password "abc" with an empty confirm field is neither all-empty
                        // nor none-empty, so isPasswordEnable is false and the button stays
                        // disabled.
                        boolean isPasswordEnable = ResourceUtils.allEmpty(password, confirmPassword) || ResourceUtils.noneEmpty(password, confirmPassword);
                        return isPhoneEnable && isPasswordEnable;
                    }
                }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isEnable) {
                Logger.debug("enable", "is enable:" + String.valueOf(isEnable));
                modifyButton.setEnabled(isEnable);
            }


        });
    }

    private void submit() {
        if (!validateInput()) {
            return;
        }

        // The confirm value is sent as the password. validateInput has made it equal to the
        // password; when both fields are left empty, the empty confirm text is what gets sent.
        presenter.modifySubAccount(accountId, getNickname(), getConfirmPassword(), getInterCode(), getMobile());
    }

    /**
     * The password rules apply only when either password field has text: first the rule check on
     * the first field, then the match check. The mobile number is always checked. Each failure
     * shows one toast and stops. Nickname emptiness is not checked here; the button's enabled
     * state covers it.
     */
    private boolean validateInput(){
        if (!TextUtils.isEmpty(getPassword()) || !TextUtils.isEmpty(getConfirmPassword())) {
            if (!PhoneValidator.isValidPassword(getPassword())) {
                showToast(R.string.epassport_password_rule);
                return false;
            }
            if (!TextUtils.equals(getPassword(), getConfirmPassword())) {
                showToast(R.string.epassport_confirm_password_not_same);
                return false;
            }
        }
        if (!PhoneValidator.isValidMobile(getMobile())) {
            showToast(R.string.epassport_mobile_illegle);
            return false;
        }
        return true;
    }


    /**
     * Does nothing when initInterCodePopup returned early because the Activity was invalid, which
     * leaves the popup null.
     */
    private void showInterCodePopup() {
        if (interCodePopup != null) {
            interCodePopup.show(true);
        }
    }

    /**
     * An existing popup is reused and only its listener is replaced before it is set up on the
     * anchor with the fixed item list. After setup, the label and interCode come from the popup's
     * current selection, which overrides the field's default.
     */
    private void initInterCodePopup(View anchor) {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }
        if (interCodePopup == null) {
            interCodePopup = new PopupListWindow<Integer>(getActivity());
        }
        interCodePopup.setListener(new PopupListWindow.Listener<Integer>() {
            @Override
            public void onShow() {
                interCodeArrow.setImageResource(R.drawable.epassport_ic_arrow_up);
            }

            @Override
            public void onItemSelected(PopupListItem.PopupItem<Integer> item) {
                // Items without a value are ignored. For example, a value of 44 shows as "+44" and
                // becomes the code sent on submit.
                if (item != null && item.getValue() != null) {
                    interCodeText.setText(String.format(Locale.getDefault(), "+%d", item.getValue()));
                    interCode = item.getValue();
                }
            }

            @Override
            public void onDismiss() {
                interCodeArrow.setImageResource(R.drawable.epassport_ic_arrow_down);
            }
        });
        interCodePopup.setup(anchor, CountryCodes.INTER_CODE_ITEMS, R.layout.epassport_poplist_item);
        interCodeText.setText(CountryCodes.getInterCodeText(interCodePopup.getSelection()));
        interCode = CountryCodes.getInterCodeValue(interCodePopup.getSelection());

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

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    private String getPassword() {
        return ViewUtils.getText((TextView) passwordEditText);
    }

    private String getConfirmPassword() {
        return ViewUtils.getText((TextView) confirmPasswordEditText);
    }

    private String getMobile() {
        return ViewUtils.getText((TextView) mobileEditText);
    }

    private String getNickname() {
        return ViewUtils.getText((TextView) nicknameEditText);
    }

    private int getInterCode() {
        return interCode;
    }



    @Override
    public void showAccountInfo(SubAccountBean.BizAcctInfoTOBean subAcct) {

        loginEditText.setText(subAcct.getLogin());

        // The stored code string is parsed and matched against the popup items; a match changes
        // both the label and interCode. If nothing matches, both keep the popup's selection. If
        // parsing throws, the raw string is shown but interCode keeps its earlier value, and that
        // earlier value is what submit sends.
        try {
            int interCode = Integer.valueOf(subAcct.getInterCode());
            for (PopupListItem.PopupItem<Integer> item : CountryCodes.INTER_CODE_ITEMS) {
                // item.getValue() is unboxed here for the comparison with the parsed int.
                if (item.getValue() == interCode) {
                    interCodeText.setText(item.getText());
                    this.interCode = interCode;
                    break;
                }
            }
        } catch (Exception e) {
            interCodeText.setText(subAcct.getInterCode());
        }

        mobileEditText.setText(subAcct.getPhone());
        nicknameEditText.setText(subAcct.getName());
    }

    @Override
    public void showError(Throwable error) {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }
        // This handles the load path, so the callback's onLoadFailure can consume the error.
        // Otherwise a displayable error is toasted and the Activity closes. An error that is null
        // or not marked for showing leaves the screen open with no message.
        EpassportException epassportError = ErrorHandler.getInstance().toEpassportException(error);

        if (CallbackManager.getInstance().getModifySubAccountCallback().onLoadFailure(getActivity(), epassportError)) {
            return;
        }

        if (epassportError != null && epassportError.isShow()) {
            showToast(epassportError.getShowMessage());
            getActivity().finish();
        }
    }

    @Override
    public void onModifySuccess() {
        if (ActivityUtils.isInvalid(getActivity())){
            return;
        }

        // A true return means the callback handled the success, so the default toast and finish
        // are skipped.
        if (CallbackManager.getInstance().getModifySubAccountCallback().onModifySuccess(getFragmentActivity())) {
            return;
        }

        showToast(ResourceUtils.getString(R.string.epassport_change_pwd_success));
        getActivity().finish();
    }

    @Override
    public void onModifyError(Throwable error) {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }
        // Unlike a load error, a modify error never closes the screen, so the form stays open for
        // another attempt.
        EpassportException epassportError = ErrorHandler.getInstance().toEpassportException(error);

        if (CallbackManager.getInstance().getModifySubAccountCallback().onModifyFailure(getActivity(), epassportError)) {
            return;
        }

        if (epassportError != null && epassportError.isShow()) {
            showToast(epassportError.getShowMessage());
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    /**
     * Both loading calls map onto BaseFragment's progress indicator.
     */
    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }


}
