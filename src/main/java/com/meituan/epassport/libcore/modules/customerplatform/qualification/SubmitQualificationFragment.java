/*
 * Collects the qualification materials (ID card photos, a handheld ID or business licence photo, a
 * signed application form) and submits them as one step of a multi-step account flow. Values read
 * from AccountResetViewModel in loadData decide which slots are shown and are resent with the
 * final submit. Each image slot opens a camera or gallery picker; onActivityResult maps the result
 * back to its slot, checks the file size and hands it to the presenter for upload. Presenter
 * results return through the QualificationView callbacks. A Handler receives the finished
 * application-form download and opens it in a PDF viewer.
 */
package com.meituan.epassport.libcore.modules.customerplatform.qualification;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.libcore.modules.customerplatform.QualificationStepListener;
import com.meituan.epassport.libcore.modules.customerplatform.WorkType;
import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerTo;
import com.meituan.epassport.libcore.modules.customerplatform.model.RecognizeLicenseInfo;
import com.meituan.epassport.libcore.modules.customerplatform.utils.ImagePathResolver;
import com.meituan.epassport.libcore.modules.customerplatform.utils.PermissionUtils;
import com.meituan.epassport.libcore.modules.customerplatform.utils.download.FileDownloadTask;
import com.meituan.epassport.libcore.modules.customerplatform.view.CustomerFormEditText;
import com.meituan.epassport.libcore.modules.customerplatform.view.ImageUploadView;
import com.meituan.epassport.libcore.modules.customerplatform.view.StepStatusView;
import com.meituan.epassport.libcore.modules.customerplatform.viewModel.AccountResetViewModel;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.utils.ToastUtils;
import com.squareup.okhttp.HttpUrl;

import java.io.File;

/**
 * Acts as the view half of a presenter pair: it builds the requests, and the presenter calls back
 * into the QualificationView methods with results and loading state.
 */
public class SubmitQualificationFragment extends BaseFragment implements QualificationView {

    /**
     * The download click only starts a task when this string is non-empty and HttpUrl can parse
     * it.
     */
    private static final String PDF_URL = "https://files.example/default-bucket/apply-form?AWSAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=4738317552&Signature=YOUR_SIGNATURE&filename=%E8%B4%A6%E5%8F%B7%E7%BB%91%E5%AE%9A%E6%89%8B%E6%9C%BA%E5%8F%B7%E5%8F%98%E6%9B%B4%E7%94%B3%E8%AF%B7%E4%B9%A6.pdf";

    /**
     * Codes 10 to 14 do two jobs: they are gallery request codes, and they identify the target
     * slot in getImageView; the camera always uses code 15 instead.
     */
    private static final int REQUEST_ID_CARD_FRONT_IMAGE = 10;
    private static final int REQUEST_ID_CARD_BACK_IMAGE = 11;
    private static final int REQUEST_HAND_ID_CARD_IMAGE = 12;
    private static final int REQUEST_LICENSE_IMAGE = 13;
    private static final int REQUEST_APPLY_IMAGE = 14;
    /**
     * Camera results arrive under this single code, so the slot is recovered from pendingImageType
     * rather than from the request code.
     */
    private static final int REQUEST_TAKE_PHOTO = 15;
    private QualificationStepListener stepListener;
    private QualificationPresenter presenter;
    private TextView preButton;
    private TextView nextButton;
    private CustomerFormEditText managerAccountEdit;
    private CustomerFormEditText customerNameEdit;
    private CustomerFormEditText changePhoneEdit;
    private TextView firstImageTitle;
    private ImageUploadView handIdcardImageView; //手持证件照
    private ImageUploadView licenseImageView;
    private ImageUploadView idcardFrontImageView;
    private ImageUploadView idcardBackImageView;
    private ImageUploadView applyImageView;
    private LinearLayout enterpriseLayout;
    private CustomerFormEditText enterpriseNameEdit;
    private CustomerFormEditText enterprisePersonNameEdit;
    private CustomerFormEditText licenseNumEdit;
    /**
     * The next three values are cached in loadData and passed unchanged to the presenter on
     * licence recognition and on submit.
     */
    private String managerToken;
    private String applyId;
    private String applyToken;
    private int qualificationType; //1:个人，2：企业
    private BottomSheetDialog selectDialog;
    /**
     * Slot code remembered by takePhoto, such as 12 for the handheld ID card, and read back in
     * onActivityResult once the camera returns.
     */
    private int pendingImageType;
    /**
     * Absolute path of the file the camera was told to write; onActivityResult uploads this path,
     * not anything from the result intent.
     */
    private String imagePath;
    private String phoneNumber;
    private String customerName;
    private String managerAccount;
    private TextView downloadApplyPaperView;

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before any view callback, so the listeners bound in onViewCreated
        // can use it; it is released in onDestroy.
        presenter = new QualificationPresenterImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_submit_qualification_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The form is refilled from the values cached in loadData.
        restoreFormValues();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("提交认证材料");
        // bindViews must come first, because loadData and bindListeners both dereference the view
        // fields it assigns.
        bindViews(view);
        loadData();
        bindListeners();
        requestPermissions();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement QualificationStepListener, or this cast throws
        // ClassCastException at attach time.
        stepListener = (QualificationStepListener) context;
    }

    private void requestPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        // The request is only built when the helper reports that not every storage and camera
        // permission is held.
        if (!PermissionUtils.hasPermissions(getContext(), permissions)) {
            PermissionUtils.PermissionRequest request
                    = new PermissionUtils.PermissionRequest(getContext());
            request.setPermissions(permissions).build().request();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 1000: download finished message
        handler.removeMessages(1000);
        // Removing pending download messages first keeps the handler from starting a viewer for a
        // fragment that is already gone.
        presenter.destroy();
    }

    private void restoreFormValues() {
        // Runs from onResume, which follows onViewCreated, so the edit fields and cached strings
        // are already set.
        customerNameEdit.setText(customerName);
        managerAccountEdit.setText(managerAccount);
        changePhoneEdit.setText(phoneNumber);
    }

    private void bindViews(View view) {
        preButton = (TextView) view.findViewById(R.id.pre_btn);
        nextButton = (TextView) view.findViewById(R.id.next_btn);
        managerAccountEdit = (CustomerFormEditText) view.findViewById(R.id.manager_account);
        customerNameEdit = (CustomerFormEditText) view.findViewById(R.id.customer_name);
        changePhoneEdit = (CustomerFormEditText) view.findViewById(R.id.change_phone_num);
        firstImageTitle = (TextView) view.findViewById(R.id.first_image_title);
        handIdcardImageView = (ImageUploadView) view.findViewById(R.id.hand_idcard_image);
        licenseImageView = (ImageUploadView) view.findViewById(R.id.license_image);
        idcardFrontImageView = (ImageUploadView) view.findViewById(R.id.idcard_front_image);
        idcardBackImageView = (ImageUploadView) view.findViewById(R.id.idcard_back_image);
        applyImageView = (ImageUploadView) view.findViewById(R.id.apply_image);
        enterpriseLayout = (LinearLayout) view.findViewById(R.id.enterprise_layout);
        enterpriseNameEdit = (CustomerFormEditText) view.findViewById(R.id.enterprise_name);
        enterprisePersonNameEdit = (CustomerFormEditText) view.findViewById(R.id.enterprise_person_name);
        licenseNumEdit = (CustomerFormEditText) view.findViewById(R.id.license_num);
        downloadApplyPaperView = (TextView) view.findViewById(R.id.down_load_apply_paper);
        initStepView(view);
    }


    private void initStepView(View view) {
        StepStatusView stepStatusView = (StepStatusView) view.findViewById(R.id.manager_step_view);
        // Only the first step label depends on the flow; any other WorkType leaves the label as
        // the layout defines it.
        WorkType workType = AccountResetViewModel.getWorkType(getActivity());
        if (workType == WorkType.FORGET_PASSWORD) {
            stepStatusView.setFirstStepText(R.string.customer_set_password);
        } else if (workType == WorkType.REBIND) {
            stepStatusView.setFirstStepText(R.string.customer_change_phone_number);
        } else if (workType == WorkType.NORMAL) {
            stepStatusView.setFirstStepText(R.string.customer_manager_account);
        }
    }

    private void loadData() {
        managerToken = AccountResetViewModel.getManagerToken(getActivity());
        applyId = AccountResetViewModel.getApplyId(getActivity());
        applyToken = AccountResetViewModel.getApplyToken(getActivity());
        qualificationType = AccountResetViewModel.getQualificationType(getActivity());
        phoneNumber = AccountResetViewModel.getPhoneNumber(getActivity());
        managerAccount = AccountResetViewModel.getManagerAccount(getActivity());
        customerName = AccountResetViewModel.getCustomerName(getActivity());
        customerNameEdit.setText(customerName);
        managerAccountEdit.setText(managerAccount);
        changePhoneEdit.setText(phoneNumber);
        // Type 1 shows the handheld ID slot and hides the licence slot and enterprise fields; type
        // 2 does the reverse; any other value leaves the layout defaults untouched.
        if (qualificationType == 1) {
            firstImageTitle.setText("手持身份证照片");
            handIdcardImageView.setVisibility(View.VISIBLE);
            licenseImageView.setVisibility(View.GONE);
            enterpriseLayout.setVisibility(View.GONE);
            licenseNumEdit.setVisibility(View.GONE);
        } else if (qualificationType == 2) {
            firstImageTitle.setText("提交证明材料");
            handIdcardImageView.setVisibility(View.GONE);
            licenseImageView.setVisibility(View.VISIBLE);
            enterpriseLayout.setVisibility(View.VISIBLE);
            licenseNumEdit.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        // These three fields only display values from the earlier step, so they are made
        // non-focusable to block editing.
        managerAccountEdit.getEditText().setFocusable(false);
        customerNameEdit.getEditText().setFocusable(false);
        changePhoneEdit.getEditText().setFocusable(false);
        handIdcardImageView.setOnAddClickListener(() -> showImageSourceDialog(REQUEST_HAND_ID_CARD_IMAGE));
        licenseImageView.setOnAddClickListener(() -> showImageSourceDialog(REQUEST_LICENSE_IMAGE));
        // Once a licence image finishes uploading, the file is sent for recognition, and
        // onRecognizeSuccess copies the result into the enterprise fields.
        licenseImageView.setOnLoadSuccessListener(file -> presenter.recognizeLicense(managerToken, file));
        idcardFrontImageView.setOnAddClickListener(() -> showImageSourceDialog(REQUEST_ID_CARD_FRONT_IMAGE));
        idcardBackImageView.setOnAddClickListener(() -> showImageSourceDialog(REQUEST_ID_CARD_BACK_IMAGE));
        applyImageView.setOnAddClickListener(() -> showImageSourceDialog(REQUEST_APPLY_IMAGE));
        downloadApplyPaperView.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(PDF_URL) && HttpUrl.parse(PDF_URL) != null) {
                ToastUtils.showToast(getContext(), "开始下载");
                // The task reports back through this fragment's handler with message 1000, which
                // opens the file.
                new FileDownloadTask(getContext(), handler, "pdf").execute(PDF_URL);
            }
        });

        preButton.setOnClickListener(v -> {
            if (stepListener != null) {
                stepListener.gotoPreStep();
            }
        });
        nextButton.setOnClickListener(v -> submit());
    }

    private void showImageSourceDialog(final int requestCode) {
        // One dialog is created lazily and reused; the click listeners are rebound on every call
        // so they capture the current requestCode.
        if (selectDialog == null) {
            selectDialog = new BottomSheetDialog(getContext());
            selectDialog.setContentView(R.layout.dialog_take_phote_select_image);

        }
        View takePhotoEntry = selectDialog.findViewById(R.id.take_photo);
        if (takePhotoEntry != null) {
            takePhotoEntry.setOnClickListener(v -> {
                // Dismissing after starting the picker closes the sheet while the other activity
                // opens; the result returns to onActivityResult.
                takePhoto(requestCode);
                selectDialog.dismiss();
            });
        }

        View selectFromLocalDisk = selectDialog.findViewById(R.id.select_image);
        if (selectFromLocalDisk != null) {
            selectFromLocalDisk.setOnClickListener(v -> {
                pickImageFromGallery(requestCode);
                selectDialog.dismiss();
            });
        }
        selectDialog.show();
    }

    private void pickImageFromGallery(int requestCode) {
        //Create an Intent with action as ACTION_PICK
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestCode);
    }

    private void takePhoto(int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can handle the capture intent, nothing happens and the pending slot and path
        // are left unchanged.
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            pendingImageType = requestCode;
            // The name comes from the slot code, so slot 13 writes 13.png in the app's external
            // pictures directory, and retaking a photo for the same slot overwrites the earlier
            // file.
            String filename = requestCode + ".png";
            File captureFile = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), filename);
            imagePath = captureFile.getAbsolutePath();
            Uri uri = getImageUri(captureFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        }
    }

    private Uri getImageUri(File captureFile) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext(), "com.meituan.epassport.customerplatform.browsefile", captureFile);
        } else {
            uri = Uri.fromFile(captureFile);
        }
        return uri;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; cancelled or failed pickers fall through and change nothing.
        if (resultCode == -1) {
            // Type stays 0 and realPath stays null when a gallery result has no intent data, so
            // nothing is uploaded in that case.
            int type = 0;
            String realPath = null;
            if (requestCode == REQUEST_TAKE_PHOTO) {
                realPath = imagePath;
                type = pendingImageType;
            } else if (data != null) {
                type = requestCode;
                Uri uri = data.getData();
                // A gallery Uri is resolved to a file path; when the helper returns null or empty
                // the result is dropped.
                if (!TextUtils.isEmpty(realPath = ImagePathResolver.getPath(getContext(), uri))) {
                } else {
                    return;
                }
            }
            if (realPath != null) {
                File postFile = new File(realPath);
                // Limit is 10 × 1024 × 1024 = 10485760 bytes, and a file of exactly that size is
                // also rejected.
                if (postFile.length() >= 10 * 1024 * 1024) {
                    ToastUtils.showToast(getContext(), "上传图片大小不能超过10M");
                    return;
                }
                // getImageView returns null for an unknown type such as 0, and uploadImage then
                // skips the upload.
                uploadImage(getImageView(type), postFile);
            }
        }
    }

    /**
     * Maps a slot code from 10 to 14 to its upload view; any other code yields null.
     */
    private ImageUploadView getImageView(int type) {
        ImageUploadView imageUploadView = null;
        switch (type) {
            case REQUEST_HAND_ID_CARD_IMAGE:
                imageUploadView = handIdcardImageView;
                break;
            case REQUEST_LICENSE_IMAGE:
                imageUploadView = licenseImageView;
                break;
            case REQUEST_ID_CARD_FRONT_IMAGE:
                imageUploadView = idcardFrontImageView;
                break;
            case REQUEST_ID_CARD_BACK_IMAGE:
                imageUploadView = idcardBackImageView;
                break;
            case REQUEST_APPLY_IMAGE:
                imageUploadView = applyImageView;
                break;
        }
        return imageUploadView;
    }

    private void uploadImage(ImageUploadView imageUploadView, File postFile) {
        if (imageUploadView != null && postFile != null) {
            // The slot is switched to its uploading state before the request starts; the presenter
            // holds the view so it can report the outcome to it.
            imageUploadView.setState(ImageUploadView.State.UPLOADING, null);
            presenter.upload(imageUploadView, postFile);
        }
    }

    private void submit() {
        // Enterprise fields and all five image slots are always sent, whatever the qualification
        // type; outcomes come back through onSubmitSuccess or onSubmitFailed.
        CustomerTo to = new CustomerTo(enterpriseNameEdit.getText(), enterprisePersonNameEdit.getText(), licenseNumEdit.getText());
        String token = AccountResetViewModel.getToken(getActivity());
        presenter.submitQualification(managerToken, applyId, applyToken, to, qualificationType,
                token, applyImageView.getUploadImage(), idcardFrontImageView.getUploadImage(),
                idcardBackImageView.getUploadImage(), handIdcardImageView.getUploadImage(), licenseImageView.getUploadImage());
    }

    @Override
    public void onRecognizeSuccess(RecognizeLicenseInfo response) {
        // A null response leaves the enterprise fields as they were.
        if (response != null) {
            enterpriseNameEdit.setText(response.getName());
            enterprisePersonNameEdit.setText(response.getLegalPerson());
            licenseNumEdit.setText(response.getNumber());
        }
    }

    @Override
    public void onRecognizeFailed(Throwable e) {
        // Only ServerException errors show a toast, using the server message when there is one;
        // other failures show nothing.
        if (e instanceof ServerException) {
            if (TextUtils.isEmpty(((ServerException) e).getErrorMsg())) {
                ToastUtils.showToast(getContext(), "识别失败！");
            } else {
                ToastUtils.showToast(getContext(), ((ServerException) e).getErrorMsg());
            }
        }
    }

    @Override
    public void onSubmitSuccess() {
        // Moving on is left to the host activity through the step listener captured in onAttach.
        if (stepListener != null) {
            stepListener.gotoNextStep();
        }
    }

    @Override
    public void onSubmitFailed(Throwable e) {
        // As with recognition, only server errors are reported, with the generic text used when
        // the server message is empty.
        if (e instanceof ServerException) {
            if (TextUtils.isEmpty(((ServerException) e).getErrorMsg())) {
                ToastUtils.showToast(getContext(), "提交失败！");
            } else {
                ToastUtils.showToast(getContext(), ((ServerException) e).getErrorMsg());
            }
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        // Loading state follows the presenter's showLoading and hideLoading calls through the base
        // fragment's progress display.
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    // Opens the downloaded PDF once the download task reports it
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Other message codes are ignored; the download task puts the saved file's Uri in the
            // message data under "uri".
            if (msg.what == 1000) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    try {
                        Uri uri = (Uri) bundle.get("uri");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The read grant lets the external viewer open a content Uri it could not
                        // otherwise access.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, "application/pdf");
                        // Any failure, including the case where no app can show a PDF, ends in the
                        // toast below; the context check avoids toasting after detach.
                        startActivity(intent);
                    } catch (Exception e) {
                        if (getContext() != null) {
                            ToastUtils.showToast(getContext(), "打开文件失败");
                        }
                    }
                }
            }
        }
    };
}
