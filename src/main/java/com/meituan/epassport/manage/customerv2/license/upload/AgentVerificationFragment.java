/*
 * Drives the agent-verification form step. It collects legal-person and agent details, a phone
 * number with a country code, an SMS code and two uploaded images, and hands each action to a
 * ProxyPresenterImpl created in onCreate. The presenter reports back through the LicenseUploadView
 * callbacks implemented here, which toggle progress, start the countdown, update image views and
 * show toasts. Picking an image goes through a bottom sheet, a permission request, then the camera
 * or gallery, and onActivityResult routes the chosen file to the matching upload view. The host
 * activity, cast to CustomerFlowHost on attach, moves the flow backward or forward, and views must
 * be bound before clicks are wired.
 */
package com.meituan.epassport.manage.customerv2.license.upload;

import com.meituan.epassport.manage.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.HttpUrl;
import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.constants.CountryCodes;
import com.meituan.epassport.base.widget.ButtonStateManager;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.base.ui.DropDownFactory;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.base.widgets.dropdown.DropDownItem;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.manage.ConfirmDialog2;
import com.meituan.epassport.manage.FileProviderUtils;
import com.meituan.epassport.manage.customerv2.CustomerFlowHost;
import com.meituan.epassport.manage.customerv2.CustomerTracker;
import com.meituan.epassport.manage.customerv2.viewModel.CustomerViewModel;
import com.meituan.epassport.libcore.modules.customerplatform.model.UploadFileInfo;
import com.meituan.epassport.libcore.modules.customerplatform.view.CustomerFormEditText;
import com.meituan.epassport.libcore.modules.customerplatform.view.ImageUploadView;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.manage.utils.FileUtils;
import com.meituan.epassport.manage.utils.PermissionDialog;
import com.meituan.epassport.manage.utils.PermissionManager;
import com.meituan.epassport.manage.utils.download.PdfDownloadTask;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AgentVerificationFragment extends EPassportBaseFragment implements LicenseUploadView {
    /**
     * Request codes that tell which upload view a picked image belongs to; the camera always
     * returns with code 4 instead, so the real code is kept in photoRequestCode.
     */
    private static final int SELECT_LICENSE = 2;
    private static final int SELECT_AUTHORIZATION = 3;

    private CustomerFlowHost presenter;
    /**
     * Created in onCreate, so it exists before any view callback can use it, and unsubscribed in
     * onDestroy.
     */
    private LicenseUploadContract proxyPresenter;
    private LinearLayout legalInfoLayout;
    private CustomerFormEditText legalPersonNameInput;

    private CustomerFormEditText legalPersonIdInput;

    private ImageUploadView businessLicenseImage;

    private ImageUploadView authorizationImage;

    private CustomerFormEditText agentNameInput;

    private CustomerFormEditText agentIdInput;

    private CustomerFormEditText agentPhoneInput;

    private CustomerFormEditText smsCodeInput;

    private TextView preButton;

    private TextView nextButton;

    private TextView downloadButton;

    private TextView exampleButton;

    private CountdownButton countdownButton;
    private EPassportDropDown countryCodeDropDown;
    /**
     * Dialling code sent with the phone number; set to 86 when the phone field is set up and
     * replaced by the code of any item picked from the drop-down.
     */
    private int interCode;
    private BottomSheetDialog imageSourceDialog;
    /**
     * Set together with photoPath just before the camera is launched, because the camera result
     * arrives with request code 4 and no data naming the target view or file.
     */
    private int photoRequestCode;
    private String photoPath;

    private PermissionDialog permissionHelper;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1000) {
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }

                try {
                    Uri fileUri = (Uri) bundle.get("uri");
                    // 调用系统看PDF组件

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // NEW_TASK launches the viewer into a new task, and the read-grant flag lets
                    // the viewer open a content Uri it could not otherwise read.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(fileUri, "application/pdf");
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        proxyPresenter = new ProxyPresenterImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_verification_proxy_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host activity does not implement CustomerFlowHost; the
        // reference is used for previous and next-step navigation.
        presenter = (CustomerFlowHost) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindClicks();
    }

    private void bindViews(View view) {
        legalInfoLayout = view.findViewById(R.id.proxy_legal_information);
        legalPersonNameInput = view.findViewById(R.id.proxy_legal_person_name);
        legalPersonIdInput = view.findViewById(R.id.proxy_legal_person_crad);
        businessLicenseImage = view.findViewById(R.id.proxy_business_license_image);
        authorizationImage = view.findViewById(R.id.proxy_authorization_certificate_image);
        agentNameInput = view.findViewById(R.id.proxy_information_name);
        agentIdInput = view.findViewById(R.id.proxy_information_card);
        agentPhoneInput = view.findViewById(R.id.proxy_information_phone);
        smsCodeInput = view.findViewById(R.id.proxy_information_auth_code);
        downloadButton = view.findViewById(R.id.authorization_down_load);
        exampleButton = view.findViewById(R.id.authorization_example);
        preButton = view.findViewById(R.id.pre_btn);
        nextButton = view.findViewById(R.id.next_btn);

        // When the view model says to hide legal-person info, the whole block is gone and submit
        // skips those fields, sending them as empty strings.
        if (CustomerViewModel.isHideLegalPersonInfo(getFragmentActivity())) {
            legalInfoLayout.setVisibility(View.GONE);
        }

        // Both helpers run after the find calls because they attach widgets to the phone and SMS
        // inputs and return early if those inputs are null.
        setupCountryCode();

        setupCountdownButton();
    }

    private void setupCountryCode() {
        if (agentPhoneInput == null) {
            return;
        }
        interCode = 86;
        // The picker shows the default code label at first; selections go to
        // onCountryCodeSelected.
        countryCodeDropDown = DropDownFactory.create(getActivity(), CountryCodes.COUNTRY_CODES,
                getString(R.string.epassport_phone_inter_code_default), this::onCountryCodeSelected);
        if (countryCodeDropDown != null) {
            agentPhoneInput.setDropDown(countryCodeDropDown);
        }
    }

    private void onCountryCodeSelected(Object item) {
        // Items that are not a DropDownItem are ignored, leaving both the label and interCode
        // unchanged.
        if (item instanceof DropDownItem) {
            DropDownItem dropDownItem = (DropDownItem) item;
            countryCodeDropDown.setText(dropDownItem.getName());
            interCode = dropDownItem.getCode();
        }
    }

    private void setupCountdownButton() {
        if (smsCodeInput == null) {
            return;
        }

        // The send-code button is built in code and placed as the right-hand view of the SMS
        // input; it must exist before bindClicks, which binds it to the phone field.
        countdownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        countdownButton.setLayoutParams(params);
        countdownButton.setTextSize(14);
        countdownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_FFFFFF));
        countdownButton.setText(getString(R.string.epassport_retrieve_code));
        countdownButton.setNeedThemeColor(true);
        countdownButton.setTextEnableColor(ContextCompat.getColorStateList(getContext(), R.color.epassport_sign_up_color_get_captcha));
        countdownButton.setOnClickListener(this::onSendCodeClick);
        // When the countdown finishes, stop() resets the button; start() is called only from
        // onUploadComplete after a successful SMS request.
        countdownButton.setCompletionListener(this::stopCountdown);
        smsCodeInput.setRightView(countdownButton);
    }

    private void onSendCodeClick(View view) {
        // Spaces are stripped, so "138 0000 0000" is sent as "13800000000"; an empty result shows
        // a toast and sends nothing.
        String phone = agentPhoneInput.getText().replace(" ", "");
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.epassport_mobile_can_not_be_null);
            return;
        }

        // Requests an SMS code for this number with the account id, find category and current
        // interCode; on success the presenter calls onUploadComplete, which starts the countdown.
        proxyPresenter.submitLicenseInfo(CustomerViewModel.getAccountId(getFragmentActivity()),
                CustomerViewModel.getFindCategory(getFragmentActivity()), interCode, phone);
    }

    private void stopCountdown() {
        countdownButton.stop();
    }

    private void bindClicks() {
        // throttleFirst passes the first tap and drops further taps on the same button for one
        // second, so a double tap does not start two downloads or two submissions.
        RxView.clicks(downloadButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onDownloadClick);
        RxView.clicks(exampleButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onExampleClick);
        RxView.clicks(exampleButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onHelpClick);
        RxView.clicks(preButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onPreviousClick);
        RxView.clicks(nextButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onNextClick);
        // Both image views share one picker flow; the request code passed along decides which view
        // receives the uploaded file.
        businessLicenseImage.setOnAddClickListener(this::onLicenseAddClick);
        authorizationImage.setOnAddClickListener(this::onAuthorizationAddClick);
        ButtonStateManager.create().bind(agentPhoneInput.getEditText()).bindButton(countdownButton);
    }

    /**
     * 下载委托书
     */
    private void onDownloadClick(Void void1) {
        String downloadPath = "https://files.example/account-bucket/%E8%B4%A6%E5%8F%B7%E7%BB%91%E5%AE%9A%E6%89%8B%E6%9C%BA%E5%8F%98%E6%9B%B4%E7%94%B3%E8%AF%B7%E4%B9%A6-20220609-20220610.pdf?AWSAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=2285665180&Signature=YOUR_SIGNATURE";
        // The download starts only when the address parses as an HTTP URL; the task is given the
        // handler, whose message 1000 opens a PDF Uri.
        if (!TextUtils.isEmpty(downloadPath) && HttpUrl.parse(downloadPath) != null) {
            ToastUtils.showMessage(getContext(), "开始下载");
            // 开始下载
            PdfDownloadTask pdfDownloadTask = new PdfDownloadTask(getContext(), handler, "pdf");
            pdfDownloadTask.execute(downloadPath);
        }
    }

    /**
     * 示例
     */
    private void onExampleClick(Void aVoid) {
        ConfirmDialog2.create(getFragmentActivity())
                .setTitleRes(R.string.find_account_authorization_title)
                .setMessageRes(R.string.find_account_authorization_content)
                .setImage(R.drawable.customer_find_account_authorization_example)
                .setPositiveButton(R.string.epassport_i_know, Dialog::dismiss)
                .show();
    }

    private void onHelpClick(Void aVoid) {
        ConfirmDialog2.create(getFragmentActivity())
                .setTitleRes(R.string.find_account_authorization_title)
                .setMessageRes(R.string.find_account_authorization_content)
                .setImage(R.drawable.customer_find_account_authorization_example)
                .setPositiveButton(R.string.epassport_i_know, Dialog::dismiss)
                .show();
    }


    private void onPreviousClick(Void void1) {
        // Null until onAttach; without a host, the tap does nothing.
        if (presenter != null) {
            presenter.previousStep();
        }
    }

    private void onNextClick(Void void1) {
        submit();
    }

    private void onLicenseAddClick() {
        showImageSourceDialog(SELECT_LICENSE);
    }

    private void onAuthorizationAddClick() {
        showImageSourceDialog(SELECT_AUTHORIZATION);
    }

    /**
     * Validates the form and sends it in one request. Legal-person fields are checked only when
     * shown; every agent field, the SMS code and both uploaded images must be present, otherwise a
     * toast appears and nothing is sent. The phone is passed as typed, without the space removal
     * done for the SMS request.
     */
    private void submit() {
        String agentName = agentNameInput.getText();
        String agentId = agentIdInput.getText();
        String agentPhone = agentPhoneInput.getText();
        String smsCode = smsCodeInput.getText();

        String legalPersonName = "";
        String legalPersonId = "";


        if (!CustomerViewModel.isHideLegalPersonInfo(getFragmentActivity())) {
            legalPersonName = legalPersonNameInput.getText();
            legalPersonId = legalPersonIdInput.getText();
            if (TextUtils.isEmpty(legalPersonName) || TextUtils.isEmpty(legalPersonId)) {
                ToastUtils.showMessage(getContext(), "请完善用户信息");
                return;
            }
        }

        if (TextUtils.isEmpty(agentName) ||
                TextUtils.isEmpty(agentId) ||
                TextUtils.isEmpty(agentPhone) ||
                TextUtils.isEmpty(smsCode) ||
                businessLicenseImage.getUploadImage() == null ||
                authorizationImage.getUploadImage() == null) {
            ToastUtils.showMessage(getContext(), "请完善用户信息");
            return;
        }

        // Both images are non-null here because of the check above, and the presenter reads their
        // file ids and URLs. Navigation happens only in onSubmitError, when the server answers
        // with code 2002.
        proxyPresenter.submitEnterpriseInfo(CustomerViewModel.getAccountId(getFragmentActivity()),
                CustomerViewModel.getFindCategory(getFragmentActivity()), legalPersonName, legalPersonId,
                agentName, agentId, interCode, agentPhone, smsCode,
                businessLicenseImage.getUploadImage(), authorizationImage.getUploadImage());
    }

    /**
     * Source 0 takes a photo and source 1 picks from the gallery, and requestCode passes through
     * to identify the target view. When permission is granted, the action starts and the bottom
     * sheet closes. When it is refused, one PermissionDialog is created lazily and shown only if
     * it is not already showing, and the sheet stays open.
     */
    private void checkPermissionAndPick(final int source, final int requestCode) {
        String[] permissions = {"Storage", "Camera"};
        PermissionManager.getInstance().requestPermissions(getActivity(), "dd-862eac9caffdd6f5",
                new PermissionManager.PermissionCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            if (source == 0) {
                                takePhoto(requestCode);
                                imageSourceDialog.dismiss();
                            } else if (source == 1) {
                                pickImage(requestCode);
                                imageSourceDialog.dismiss();
                            }
                        } else {
                            if (permissionHelper == null) {
                                permissionHelper = new PermissionDialog(getActivity(), true);
                            }
                            if (!permissionHelper.isShowing()) {
                                permissionHelper.show("", "");
                            }
                        }
                    }

                    @Override
                    public void onDenied(String denyPerm, boolean neverAckAgain) {

                    }
                }, permissions);
    }

    /**
     * The bottom sheet is created once and reused for both image views, so its click listeners are
     * replaced on every call to capture the current requestCode; otherwise a photo meant for the
     * authorization could land in the license view.
     */
    private void showImageSourceDialog(int requestCode) {
        if (imageSourceDialog == null) {
            imageSourceDialog = new BottomSheetDialog(getContext());
            imageSourceDialog.setContentView(R.layout.dialog_take_phote_select_image);
        }

        View takePhotoBtn = imageSourceDialog.findViewById(R.id.take_photo);
        if (takePhotoBtn != null) {
            takePhotoBtn.setOnClickListener((view) -> onTakePhotoClick(requestCode, view));
        }
        View selectPhotoBtn = imageSourceDialog.findViewById(R.id.select_image);
        if (selectPhotoBtn != null) {
            selectPhotoBtn.setOnClickListener((view) -> onSelectImageClick(requestCode, view));
        }
        imageSourceDialog.show();
    }

    private void onTakePhotoClick(int requestCode, View view) {
        checkPermissionAndPick(0, requestCode);
    }

    private void onSelectImageClick(int requestCode, View view) {
        checkPermissionAndPick(1, requestCode);
    }

    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Runs only when some app handles the capture intent. The photo is written to the app's
     * external pictures directory as requestCode + ".png" (2.png for the license), passed as a Uri
     * from FileProviderUtils, and launched with request code 4.
     */
    private void takePhoto(int requestCode) {

        Intent  takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePicture.resolveActivity(getContext().getPackageManager()) != null) {
            photoRequestCode = requestCode;
            String fileName = requestCode + ".png";
            File photoFile = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
            photoPath = photoFile.getAbsolutePath();
            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getUriForFile(photoFile));
            startActivityForResult(takePicture, 4);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks end here with no change to the views.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        int realRequestCode = 0;
        String selectedPath = null;

        // Example: a license photo launched with code 4 resolves to photoPath and realRequestCode
        // 2, so it is uploaded to businessLicenseImage. Gallery results keep their own code, 2 or
        // 3, and need the Uri in data turned into a file path.
        if (requestCode == 4) {
            selectedPath = photoPath;
            realRequestCode = photoRequestCode;
        } else if (data != null) {
            Uri selectedImage = data.getData();
            selectedPath = FileUtils.getPath(this.getContext(), selectedImage, "dd-862eac9caffdd6f5");
            if (TextUtils.isEmpty(selectedPath)) {
                return;
            }
            realRequestCode = requestCode;
        }

        // Reached with null when a gallery result carries no data.
        if (selectedPath == null) {
            return;
        }


        File file = new File(selectedPath);
        // 10 MB
        if (file.length() >= 10485760L) {
            ToastUtils.showMessage(getContext(), "上传图片大小不能超过10M");
            return;
        }
        // An unknown request code gives null, which uploadImage treats as a no-op.
        uploadImage(imageViewFor(realRequestCode), file);
    }

    private void uploadImage(ImageUploadView imageUploadView, File file) {
        if (imageUploadView == null || file == null) {
            return;
        }
        // Marks the view as uploading before the presenter builds the request body.
        imageUploadView.updateState(ImageUploadView.State.UPLOADING, null);
        proxyPresenter.uploadImage(imageUploadView, file);
    }

    /**
     * Maps SELECT_LICENSE and SELECT_AUTHORIZATION to their views; any other code returns null.
     */
    private ImageUploadView imageViewFor(int requestCode) {
        switch (requestCode) {
            case SELECT_LICENSE:
                return businessLicenseImage;
            case SELECT_AUTHORIZATION:
                return authorizationImage;
        }
        return null;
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
    public void onSubmitError(Throwable e) {
        // Only ServerException is handled; other errors pass silently. Code 2002 with a host
        // present moves the flow to the next step and then pops the back stack. Any other code
        // shows the server's message. Every server error is tracked.
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            if (serverException.getCode() == 2002) {
                if (presenter != null) {
                    presenter.nextStep();
                    getFragmentManager().popBackStack();
                }
            } else {
                ToastUtils.showMessage(getContext(), serverException.getErrorMessage());
            }

            CustomerTracker.trackError(getFragmentActivity(),
                    "42252051",
                    "c_merchant_040rjogi",
                    "b_merchant_3pv5vg29_mc",
                    serverException.code);
        }
    }

    @Override
    public void onUploadComplete() {
        // Called by the presenter after an SMS code request succeeds; it confirms sending and
        // starts the resend countdown. The null checks cover a callback that arrives after the
        // fragment is detached or before the button exists.
        if (getContext() != null) {
            ToastUtils.showMessage(getContext(), getString(R.string.epassport_sms_send_success));
        }
        if (countdownButton != null) {
            countdownButton.start();
        }
    }

    @Override
    public void onImageUploaded(ImageUploadView imageUploadView, UploadFileInfo.FileInfo fileInfo) {

    }

    @Override
    public void onError(Throwable throwable) {
        // Only server errors have a message to show; for other failures the presenter hides the
        // progress, but nothing is shown here.
        if (throwable instanceof ServerException) {
            ToastUtils.showMessage(getContext(), ((ServerException) throwable).getErrorMessage());
        }
    }

    @Override
    public void onImageUploadFailed(ImageUploadView imageUploadView, Throwable throwable) {
        // The toast is limited to server errors, but the presenter marks the image view failed for
        // every error.
        if (throwable instanceof ServerException) {
            ToastUtils.showMessage(getContext(), "图片上传失败，请重试");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, including on return from the camera or gallery, so a
        // page view is logged again then.
        CustomerTracker.trackPageView(getFragmentActivity(),
                "c_merchant_040rjogi",
                "c_merchant_040rjogi",
                "b_merchant_4qgksszk_mv");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (countryCodeDropDown != null) {
            countryCodeDropDown.release();
        }
        // Drops any pending open-PDF message so no viewer is launched for a destroyed fragment;
        // clearing the subscriptions stops further callbacks into these views.
        handler.removeMessages(1000);
        proxyPresenter.unsubscribe();
    }
}
