/*
 * Drives face verification for a FaceVerificationView, with VerificationModel doing the network
 * calls. sendVerifyCode stores the name and ID value and requests verification. When that request
 * fails with server code 2031, the presenter starts the Yoda face check with the request code
 * taken from the error. A Yoda response then submits all the values together with the returned
 * codes. Submission errors come back through onError2, where code 2002 calls the view's goBack.
 * Loading calls and the activity are passed straight through to the view.
 */
package com.meituan.epassport.manage.customerv2.verification;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.manage.customerv2.CustomerTracker;
import com.meituan.epassport.manage.customerv2.viewModel.CustomerViewModel;

public class VerificationPresenter implements VerificationPresenterView {

    private FaceVerificationView view;
    private VerificationApi api;
    private String legalPersonName;
    /**
     * Both are kept from the last two-argument sendVerifyCode so that the Yoda callback, which
     * fires later, can send them again; both are null until that call.
     */
    private String findCategory;

    public VerificationPresenter(FaceVerificationView view) {
        this.view = view;
        initApi();
    }

    private void initApi() {
        api = new VerificationModel(this);
    }

    public void sendVerifyCode() {
        api.requestVerify(
                CustomerViewModel.getAccountId(getFragmentActivity()),
                CustomerViewModel.getFindCategory(getFragmentActivity())
                );
    }

    public void sendVerifyCode(String legalPersonName, String findCategory) {
        this.legalPersonName = legalPersonName;
        // The second argument is stored in findCategory but sent as legalPersonIDNumber; the
        // category that is sent comes from CustomerViewModel.
        this.findCategory = findCategory;
        api.requestVerifyInfo(CustomerViewModel.getAccountId(getFragmentActivity()),
                CustomerViewModel.getFindCategory(getFragmentActivity()),
                this.legalPersonName,
                this.findCategory
        );
    }

    @Override
    public void showYodaError(Throwable e) {
        // Throwables that are not ServerException are dropped here, with no message and no
        // tracking.
        if (e instanceof ServerException) {
            ServerException exp = (ServerException) e;
            // 2031: the server requires face verification before continuing
            if (exp.getCode() == 2031) {
                // Any exception from creating or starting YodaConfirm ends in the same
                // face-verification error toast as the Yoda onError callback.
                try {
                    YodaConfirm mYodaConfirm = YodaConfirm.getInstance(getFragmentActivity(), new YodaResponseListener() {
                        @Override
                        public void onYodaResponse(String requestCode, String responseCode) {
                            api.submitVerifyInfo(
                                    CustomerViewModel.getAccountId(getFragmentActivity()),
                                    CustomerViewModel.getFindCategory(getFragmentActivity()),
                                    legalPersonName,
                                    findCategory,
                                    requestCode,
                                    responseCode
                            );
                        }

                        @Override
                        public void onCancel(String requestCode) {
                            ToastUtils.showMessage(getFragmentActivity(), "取消人脸验证");
                        }

                        @Override
                        public void onError(String requestCode, Error error) {
                            ToastUtils.showMessage(getFragmentActivity(), "人脸验证异常");
                        }

                    });
                    mYodaConfirm.startConfirm(((ServerException) e).getRequestCode());
                } catch (Exception ex) {
                    ToastUtils.showMessage(getFragmentActivity(), "人脸验证异常");
                }
            } else {
                ToastUtils.showMessage(getFragmentActivity(), exp.getErrorMessage());
            }
            // The event is logged for every ServerException after either branch, with the server
            // code attached.
            CustomerTracker.trackEvent(getFragmentActivity(), "42252051", "c_merchant_040rjogi", "b_merchant_o25s5p8l_mc", exp.code);
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return view.getFragmentActivity();
    }

    @Override
    public void showLoading() {
        view.showLoading();
    }

    @Override
    public void hideLoading() {
        view.hideLoading();
    }

    @Override
    public void onError2(Throwable e) {
        if (e instanceof ServerException) {
            ServerException exp = (ServerException) e;
            // Any other server code shows the server's message; throwables that are not
            // ServerException are ignored.
            if (exp.getCode() == 2002) {
                view.goBack();
            } else {
                ToastUtils.showMessage(getFragmentActivity(), exp.getErrorMessage());
            }
        }
    }

}
