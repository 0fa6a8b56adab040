/*
 * Collects the legal person's name and ID card number for the face-verification step of the
 * find-account flow, then starts verification through a VerificationPresenter. The host activity
 * must implement CustomerFlowHost. The previous button steps the host back, and the next button
 * sends the two values to the presenter. The presenter reports loading through showLoading and
 * hideLoading, and calls goBack on server error code 2002, which advances the host flow and pops
 * this fragment.
 */
package com.meituan.epassport.manage.customerv2.verification;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.widget.ButtonStateManager;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.libcore.modules.customerplatform.view.CustomerFormEditText;
import com.meituan.epassport.manage.customerv2.CustomerFlowHost;
import com.meituan.epassport.manage.customerv2.CustomerTracker;
import com.meituan.epassport.manage.customerv2.viewModel.CustomerViewModel;
import com.meituan.epassport.manage.customerv2.weight.LegalPersonNameView;

import java.util.concurrent.TimeUnit;

public class FaceVerificationFragment extends EPassportBaseFragment implements FaceVerificationView {

    private CustomerFlowHost activityView;
    private LegalPersonNameView legalPersonNameView;
    private CustomerFormEditText idCardEdit;
    private TextView preButton, nextButton;
    private VerificationPresenter presenter;
    private String idCard;
    private String legalPersonName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It is created in onCreate, before any view exists, so the click handlers bound later
        // always find a presenter.
        presenter = new VerificationPresenter(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_verification_face_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because bindListeners uses the buttons and edit texts that it
        // looks up.
        initViews(view);
        bindListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement CustomerFlowHost.
        activityView = (CustomerFlowHost) context;
    }

    private void initViews(View view) {
        idCardEdit = (CustomerFormEditText) view.findViewById(R.id.person_id_card_edit);
        legalPersonNameView = (LegalPersonNameView) view.findViewById(R.id.legal_person_name);
        preButton = (TextView) view.findViewById(R.id.pre_btn);
        nextButton = (TextView) view.findViewById(R.id.next_btn);
        // Prefills the name from the shared CustomerViewModel of the host activity.
        legalPersonNameView.setName(CustomerViewModel.getLegalPersonName(getFragmentActivity()));

    }

    private void bindListeners() {
        // throttleFirst passes the first tap and drops the rest for one second, so a double tap
        // sends only one request.
        RxView.clicks(preButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onPreButtonClick);
        RxView.clicks(nextButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onNextButtonClick);

        // ButtonStateManager is given both edit texts and the next button, which ties the button's
        // state to their contents.
        ButtonStateManager.create()
                .bind(legalPersonNameView.getEditText())
                .bind(idCardEdit.getEditText())
                .bindButton(nextButton);
    }

    private void onPreButtonClick(Void aVoid) {
        if (activityView != null) {
            activityView.previousStep();
        }
    }

    private void onNextButtonClick(Void aVoid) {
        idCard = idCardEdit.getText();
        legalPersonName = legalPersonNameView.getName();
        // The fields are checked again here, so an empty field shows a toast instead of reaching
        // the presenter.
        if (TextUtils.isEmpty(idCard) || TextUtils.isEmpty(legalPersonName)) {
            ToastUtils.showMessage(getContext(), getString(R.string.find_account_legal_person_error));
        } else {
            // The ID card number is the second argument, which the presenter forwards as the
            // legal-person ID number.
            presenter.sendVerifyCode(legalPersonName, idCard);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so returning to the page logs another page view.
        CustomerTracker.trackPageView(getFragmentActivity(), "c_merchant_040rjogi", "c_merchant_040rjogi", "b_merchant_d0r738za_mv");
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
    public void goBack() {
        if (activityView != null) {
            activityView.nextStep();
            // Calling popBackStack after the state is saved would throw IllegalStateException, so
            // the pop is skipped in that case; nextStep has already run either way.
            if (!getFragmentManager().isStateSaved()) {
                getFragmentManager().popBackStack();
            }
        }
    }
}
