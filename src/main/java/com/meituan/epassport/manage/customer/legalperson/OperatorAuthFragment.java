/*
 * Collects the legal person's name, ID number and phone and sends them for checking before the
 * step can be submitted. When the view is created it asks the presenter for the stored name. It
 * shows the first and last characters as fixed text and lets the user type only the middle part.
 * Each time the name, ID or phone field loses focus, it takes a snapshot of all three and asks the
 * presenter to verify them. A successful verification stores the response code in the view model
 * and sets the verified flag. Next submits only if the agreement box is ticked and the fields
 * still match that snapshot. On success the host is told to switch to "CheckingFragment".
 */
package com.meituan.epassport.manage.customer.legalperson;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.tracking.StatUtil;
import com.meituan.epassport.base.util.DimensionUtils;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.AuthFlowType;
import com.meituan.epassport.manage.customer.OperatorAuthCallback;
import com.meituan.epassport.manage.customer.model.LegalPersonInfo;
import com.meituan.epassport.manage.customer.model.LegalPersonResultInfo;
import com.meituan.epassport.libcore.modules.customerplatform.view.CustomerFormEditText;
import com.meituan.epassport.manage.customerv2.viewModel.CustomerViewModel;
import com.meituan.epassport.base.network.exception.ServerException;

import java.util.HashMap;
import java.util.Map;

/**
 * Description：填写法人信息
 */
public class OperatorAuthFragment extends EPassportBaseFragment implements LegalPersonView {

    private TextView surnameTv;//只显示 姓
    private TextView lastNameTv;
    private EditText nameEdit;//编辑名
    private CustomerFormEditText idCardEdit;
    private CustomerFormEditText phoneEdit;
    private CheckBox privacyCheckBox;
    private TextView privacyTextView;

    /**
     * Gates submitInfo. Set true by showVerifyResult; reset by showVerifyError and on each focus loss.
     */
    private boolean isInfoVerified = false;
    /**
     * This snapshot of name, ID and phone is taken on the last focus loss; submitInfo compares the
     * live fields against it.
     */
    private String legalPersonName;
    private String identityId;
    private String phone;
    /**
     * Kept from the verification result; submission reads the code back from the view model
     * instead.
     */
    private String responseCode;

    private LegalPersonPresenter presenter;
    private OperatorAuthCallback callback;

    private TextView preButton;
    private TextView nextButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here because onViewCreated, which runs later, calls
        // initAgreement and that uses the presenter.
        presenter = new LegalPersonPresenterImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_operator_authentication_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("运营商认证");
        // bindViews must run first, since initAgreement and bindListeners use the views it finds.
        bindViews(view);
        initAgreement();
        bindListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement OperatorAuthCallback.
        callback = (OperatorAuthCallback) context;
    }

    private void bindViews(View view) {
        preButton = view.findViewById(R.id.pre_btn);
        nextButton = view.findViewById(R.id.next_btn);
        preButton.setTextColor(ThemeConfig.ThemeColors.getPrimaryColor());
        nextButton.getBackground().setColorFilter(ThemeConfig.ThemeColors.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        surnameTv = view.findViewById(R.id.person_surname_tv);
        lastNameTv = view.findViewById(R.id.person_last_name_tv);
        nameEdit = view.findViewById(R.id.person_name_et);
        idCardEdit = view.findViewById(R.id.person_id_card_edit);
        phoneEdit = view.findViewById(R.id.person_phone_edit);
        //隐私协议
        privacyCheckBox = view.findViewById(R.id.cb_privacy_check);
        privacyTextView = view.findViewById(R.id.tv_privacy_check_text);
    }

    private void initAgreement() {
        //协议文本设置超链
        String notify = "我已阅读《帐号绑定手机号变更协议》并同意全部条款";
        SpannableStringBuilder ssb = new SpannableStringBuilder(notify);
        // Indices 4 to 17 (end exclusive) cover the bracketed agreement title including both
        // brackets, so only that part is clickable.
        int start = 4;
        int end = 17;
        ClickableSpan span1 = new ClickableSpan() {

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Overriding without calling super applies only this colour, so the default link
                // underline is not drawn.
                ds.setColor(Color.parseColor("#148AFF"));
            }

            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("yoda://www.merchant.example/knbview"));
                intent.putExtra("url", "https://page.merchant.example/html/1636512785696_d052f8/index.html");
                // setPackage limits the intent to an activity inside this app.
                intent.setPackage(getActivity().getPackageName());
                getActivity().startActivity(intent);
            }
        };

        ssb.setSpan(span1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the ClickableSpan are not delivered.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextView.setText(ssb);
        // The result comes back through showLegalPersonInfo, or through showLoadError, which
        // leaves the step.
        presenter.loadLegalPersonInfo(CustomerViewModel.getRequestCode(getFragmentActivity()));
    }

    private void bindListeners() {
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus does nothing; verification runs only when the field is left.
                if (hasFocus) {
                    return;
                }
                isInfoVerified = false;

                // The full name is rebuilt from the three parts, e.g. surname "A" + typed "BC" +
                // last "D" gives "ABCD".
                String name = surnameTv.getText() + nameEdit.getText().toString().trim() + lastNameTv.getText();
                // Spaces are removed so the stored values and the later comparison in submitInfo
                // ignore formatting.
                String idCard = idCardEdit.getText().replaceAll(" ", "");
                String phone = phoneEdit.getText().replace(" ", "");

                OperatorAuthFragment.this.legalPersonName = name;
                OperatorAuthFragment.this.identityId = idCard;
                OperatorAuthFragment.this.phone = phone;

                // Only the typed middle part is checked, so the fixed surname alone does not count
                // as a filled-in name.
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())
                        || TextUtils.isEmpty(OperatorAuthFragment.this.phone)
                        || TextUtils.isEmpty(idCard)) {
                    ToastUtils.showMessage(getContext(), "请完善法人信息");
                } else {
                    submitVerify();
                }

            }
        });

        // The ID and phone fields run the same snapshot-and-verify steps as the name field.
        idCardEdit.setOnEditTextFocusChangeListener(this::onIdCardFocusChanged);

        phoneEdit.setOnEditTextFocusChangeListener(this::onPhoneFocusChanged);

        preButton.setOnClickListener(this::onPreClick);
        nextButton.setOnClickListener(this::onNextClick);
    }

    /**
     * Same steps as the name listener: reset the flag, take a snapshot, then verify or warn if
     * anything is empty.
     */
    private void onIdCardFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            return;
        }
        isInfoVerified = false;
        String name = surnameTv.getText() + nameEdit.getText().toString().trim() + lastNameTv.getText();
        String idCard = idCardEdit.getText().replaceAll(" ", "");
        String phone = phoneEdit.getText().replace(" ", "");

        OperatorAuthFragment.this.legalPersonName = name;
        OperatorAuthFragment.this.identityId = idCard;
        OperatorAuthFragment.this.phone = phone;

        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())
                || TextUtils.isEmpty(OperatorAuthFragment.this.phone)
                || TextUtils.isEmpty(idCard)) {
            ToastUtils.showMessage(getContext(), "请完善法人信息");
        } else {
            submitVerify();
        }
    }

    private void onPhoneFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            return;
        }
        isInfoVerified = false;

        String name = surnameTv.getText() + nameEdit.getText().toString().trim() + lastNameTv.getText();
        String idCard = idCardEdit.getText().replaceAll(" ", "");
        String phone = phoneEdit.getText().replace(" ", "");

        OperatorAuthFragment.this.legalPersonName = name;
        OperatorAuthFragment.this.identityId = idCard;
        OperatorAuthFragment.this.phone = phone;

        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())
                || TextUtils.isEmpty(OperatorAuthFragment.this.phone)
                || TextUtils.isEmpty(idCard)) {
            ToastUtils.showMessage(getContext(), "请完善法人信息");
        } else {
            submitVerify();
        }
    }

    private void onPreClick(View view) {
        if (callback != null) callback.goBack();
    }

    private void onNextClick(View view) {
        submitInfo();
    }

    private void submitVerify() {
        // This sends the snapshot fields, not the live text, so it must follow a snapshot.
        presenter.verifyLegalPersonInfo2(CustomerViewModel.getRequestCode(getFragmentActivity()), legalPersonName, identityId, phone);
    }

    private void submitInfo() {
        // The agreement box is checked before the entered details are compared.
        if (!privacyCheckBox.isChecked()) {
            ToastUtils.showMessage(getContext(), "请阅读《账号绑定手机号变更协议》");
            return;
        }
        String currentName = surnameTv.getText() + nameEdit.getText().toString().trim() + lastNameTv.getText();
        // If the user edits the phone and taps Next without leaving the field, no new snapshot is
        // taken, so the live phone differs from the stored one and the error toast appears.
        if (!isInfoVerified || !currentName.equals(legalPersonName)
                || !idCardEdit.getText().replaceAll(" ", "").equals(identityId)
                || !phoneEdit.getText().replace(" ", "").equals(phone)) {
            ToastUtils.showMessage(getContext(), "法人信息有误");
        } else {
            // resetPassword is true only when the flow type is FORGET_PASSWORD.
            presenter.submitLegalPersonInfo(CustomerViewModel.getAccountId(getActivity()), CustomerViewModel.getRequestCode(getActivity()),
                    CustomerViewModel.getResponseCode(getActivity()), CustomerViewModel.getCustomerType(getActivity()),
                    CustomerViewModel.getFlowType(getActivity()) == AuthFlowType.FORGET_PASSWORD);
        }
    }

    @Override
    public void showLegalPersonInfo(LegalPersonInfo info) {
        // An empty name changes nothing in the layout.
        String legalName = info.getName();
        if (!TextUtils.isEmpty(legalName)) {
            // A one-character name still proceeds after this toast.
            if (legalName.length() < 2) {
                ToastUtils.showMessage(getContext(), legalName.length() + "");
            }

            // The first character goes into the surname view; the one-character branch clears it
            // again.
            surnameTv.setText(String.valueOf(legalName.charAt(0)));
            int length;
            // For a 1-character name the user types the whole name. For 2 characters the surname
            // is fixed and the user types 1. For "ABCDE" A and E are fixed and the user types 3.
            if (legalName.length() == 1) {
                surnameTv.setText("");
                lastNameTv.setVisibility(View.GONE);
                length = 1;
            } else if (legalName.length() == 2) {//两字姓名时隐藏末字
                lastNameTv.setVisibility(View.GONE);
                length = 1;
            } else {
                lastNameTv.setText(String.valueOf(legalName.charAt(legalName.length() - 1)));
                length = legalName.length() - 2;
                lastNameTv.setVisibility(View.VISIBLE);
            }

            // Each allowed character gets 30dp, e.g. length 3 gives 90dp and a 3-character cap. At
            // 5 or more the width is fixed at 150dp and this branch sets no length filter.
            if (length < 5) {
                nameEdit.setWidth(DimensionUtils.dpToPx(getContext(), length * 30));
                nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
            } else {
                nameEdit.setWidth(DimensionUtils.dpToPx(getContext(), 150));
            }

            surnameTv.setVisibility(View.VISIBLE);
            nameEdit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoadError(Throwable e) {
        // The name inputs are hidden and the host is asked to go back, so a failed load ends this
        // step.
        surnameTv.setVisibility(View.GONE);
        nameEdit.setVisibility(View.GONE);
        lastNameTv.setVisibility(View.GONE);

        if (e instanceof ServerException) {
            ToastUtils.showMessage(getContext(), ((ServerException) e).getErrorMessage());
        }
        if (callback != null) callback.goBack();
    }

    @Override
    public void showVerifyResult(LegalPersonResultInfo resultInfo) {
        responseCode = resultInfo.getResponseCode();
        // The code is saved in the view model because submitInfo reads it from there.
        CustomerViewModel.setResponseCode(getActivity(), responseCode);
        isInfoVerified = true;
    }

    @Override
    public void showVerifyError(Throwable e) {
        isInfoVerified = false;
        if (e instanceof ServerException) {
            ToastUtils.showMessage(getContext(), ((ServerException) e).getErrorMessage());
        }
    }

    @Override
    public void openCheckingFragment() {
        if (callback != null) {
            callback.switchFragment("CheckingFragment");
        }
    }

    @Override
    public void showSubmitError(Throwable e) {
        // Errors that are not a ServerException reach neither the host nor the user here.
        if (e instanceof ServerException && callback != null) {
            callback.handleError(e);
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

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The title is set again each time the fragment becomes visible.
            getActivity().setTitle("运营商认证");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page-view payload carries the customer type and a nested map holding the customer
        // ID.
        Map<String, Object> oper_pv = new HashMap<>();
        Map<String, Object> customer_ID = new HashMap<>();
        customer_ID.put("customer_ID", CustomerViewModel.getCustomerId(getActivity()));
        oper_pv.put("type", CustomerViewModel.getCustomerType(getActivity()));
        oper_pv.put("custom", customer_ID);
        StatUtil.trackPageStart("42163124", "c_merchant_ubb2yxsy", oper_pv);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests so their callbacks do not run against a destroyed fragment.
        presenter.unsubscribe();
    }
}
