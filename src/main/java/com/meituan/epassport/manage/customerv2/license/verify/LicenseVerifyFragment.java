/*
 * Drives an electronic business license check done through a mini program. Tapping next calls
 * findVerify; a 2029 server error that carries QR code data stores its sequence, sets
 * awaitingAuthorization and opens the mini program. On resume with both set, the fragment requests
 * the license by sequence. Success clears the flag and submits the verification, whose 2002 error
 * moves the host flow forward and pops this fragment. A 2051 error on the license request opens a
 * dialog; other server errors show as toasts.
 */
package com.meituan.epassport.manage.customerv2.license.verify;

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
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.base.network.model.ElicenseQrCode;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.thirdparty.miniprogram.MiniProgramContract;
import com.meituan.epassport.base.thirdparty.miniprogram.MiniProgramPresenter;
import com.meituan.epassport.base.thirdparty.miniprogram.MiniProgramView;
import com.meituan.epassport.base.ui.basedialog.BaseDialog;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customerv2.CustomerFlowHost;
import com.meituan.epassport.manage.customerv2.CustomerTracker;
import com.meituan.epassport.manage.customerv2.viewModel.CustomerViewModel;

import java.util.concurrent.TimeUnit;

/**
 * 电子营业执照（小程序）
 */
public class LicenseVerifyFragment extends EPassportBaseFragment implements MiniProgramView, LicenseVerifyView {

    /**
     * Flow host taken from the attaching activity, checked for null before each use.
     */
    private CustomerFlowHost host;
    private TextView preButton;
    private TextView nextButton;
    /**
     * Sequence from the 2029 payload, reused by every license request and by the final submit. It
     * stays null until such a payload arrives.
     */
    private String sequence;
    private BaseDialog dialog;
    private AccountVerifyContract presenter;
    private MiniProgramContract thirdPartyPresenter;

    /**
     * Set when the mini program is opened. It is cleared by onSubmitSuccess or by a findVerify
     * server error that does not open the mini program. A failed license request leaves it true,
     * so each later resume repeats the request.
     */
    private boolean awaitingAuthorization = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new AccountVerifyPresenter(this);
        thirdPartyPresenter = new MiniProgramPresenter(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_verification_license_layout,
                container, false);
    }

    /**
     * The activity must implement CustomerFlowHost, or this cast throws ClassCastException during
     * attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (CustomerFlowHost) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindClicks();
    }

    private void bindViews(View view) {
        preButton = view.findViewById(R.id.pre_btn);
        nextButton = view.findViewById(R.id.next_btn);
    }

    private void bindClicks() {
        // throttleFirst passes the first click and drops further clicks for one second, so a
        // double tap starts only one request.
        RxView.clicks(preButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onPreClick);

        RxView.clicks(nextButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onNextClick);
    }

    private void onPreClick(Void aVoid) {
        if (host != null){
            host.previousStep();
        }
    }

    /**
     * Starts the lookup with the account id and find category that CustomerViewModel holds for the
     * activity, then records the click.
     */
    private void onNextClick(Void aVoid) {
        presenter.findVerify(CustomerViewModel.getAccountId(getFragmentActivity()),CustomerViewModel.getFindCategory(getFragmentActivity()));
        CustomerTracker.trackClick(getFragmentActivity(), "42252051", "c_merchant_040rjogi", "b_merchant_3vm40atx_mc");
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

    /**
     * Handles submitVerify failures. Code 2002 advances the host and pops the back stack; other
     * server codes show the server message; errors that are not ServerException produce nothing.
     */
    @Override
    public void onSubmitError(Throwable throwable) {
        if (throwable instanceof ServerException) {
            ServerException exception = (ServerException) throwable;
            if (exception.getCode() == 2002) {
                if (host != null) {
                    host.nextStep();
                    getFragmentManager().popBackStack();
                }
            } else {
                ToastUtils.showMessage(getContext(), exception.getErrorMessage());
            }
        }
    }

    /**
     * Handles findVerify failures; only code 2029 with QR data opens the mini program.
     */
    @Override
    public void onQrCodeFailed(Throwable throwable) {
        if (throwable instanceof ServerException) {
            ServerException exception = (ServerException) throwable;
            if (exception.getCode() == 2029) {

                // Expects a 2029 error to carry a NormalResponse as its data; any other type would
                // throw ClassCastException on this cast.
                ElicenseQrCode eLicenseQrCode = ((NormalResponse) exception.getData()).getElicenseQrCode();

                if(eLicenseQrCode != null){
                    // 拉起小程序授权
                    sequence = eLicenseQrCode.getSequence();
                    // Set before opening so that onResume, after the user comes back, requests the
                    // license.
                    awaitingAuthorization = true;
                    thirdPartyPresenter.openMiniProgram(eLicenseQrCode.getMiniProgramId(), eLicenseQrCode.getQrCodeStr(), 0);


                }else {//没有拿到小程序信息
                    ToastUtils.showMessage(getContext(), exception.getErrorMessage());
                    awaitingAuthorization = false;
                }

            } else {
                ToastUtils.showMessage(getContext(), exception.getErrorMessage());
                awaitingAuthorization = false;
            }
        }
    }

    /**
     * Runs when the license request succeeds. It clears the flag so later resumes stop requesting,
     * then submits with the same sequence.
     */
    @Override
    public void onSubmitSuccess() {
        //点击“已授权”重新拉取
        awaitingAuthorization = false;
        presenter.submitVerify(CustomerViewModel.getAccountId(getFragmentActivity()),CustomerViewModel.getFindCategory(getFragmentActivity()), sequence);
    }

    /**
     * Handles license request failures. Code 2051 shows a three-button dialog; other server codes
     * show the message as a toast.
     */
    @Override
    public void onLicenseNotFound(Throwable throwable) {
        if (throwable instanceof ServerException) {
            ServerException exception = (ServerException) throwable;
            if (exception.getCode() == 2051) {

                // Dismisses any dialog left from an earlier 2051, so repeated failures replace the
                // tracked dialog instead of stacking a new one.
                if(dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = new BaseDialog.Builder()
                        .setTitle("未获取电子营业执照信息")
                        .setMessage("请确认电子营业执照是否已授权，如未授权，请先进行授权操作")
                        .setStyle(1)
                        .addButton("取消", 0, new BaseDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(BaseDialog dialog) {
                            }
                        })
                        .addButton("我已授权", 0, new BaseDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(BaseDialog dialog) {
                                // Repeats the license request with the stored sequence without
                                // reopening the mini program.
                                presenter.requestLicenseQrCode(sequence);
                            }
                        })
                        .addButton("去授权", 1, new BaseDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(BaseDialog dialog) {
                                // Restarts from findVerify, which can yield a fresh 2029 payload
                                // with a new sequence. It records the same click event as the next
                                // button.
                                presenter.findVerify(CustomerViewModel.getAccountId(getFragmentActivity()),CustomerViewModel.getFindCategory(getFragmentActivity()));
                                CustomerTracker.trackClick(getFragmentActivity(), "42252051", "c_merchant_040rjogi", "b_merchant_3vm40atx_mc");


                            }
                        }).build();

                dialog.show(getFragmentActivity());
            } else {
                ToastUtils.showMessage(getContext(), exception.getErrorMessage());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CustomerTracker.trackView(getFragmentActivity(), "c_merchant_040rjogi", "c_merchant_040rjogi", "b_merchant_d9iijej7_mv");
    }

    @Override
    public void onResume() {
        super.onResume();
        // TextUtils.isEmpty also covers null, so nothing is requested before the first 2029
        // payload.
        if (!TextUtils.isEmpty(sequence) && awaitingAuthorization) {
            presenter.requestLicenseQrCode(sequence);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        thirdPartyPresenter.onDestroy();
    }
}
