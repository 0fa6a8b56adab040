/*
 * View callbacks for the license upload step, added to BaseView and ErrorListener. They cover
 * completion, general errors and submit errors. The image upload results pass back the same
 * ImageUploadView, so the receiver knows which picture succeeded or failed.
 */
package com.meituan.epassport.manage.customerv2.license.upload;

import com.meituan.epassport.base.ui.BaseView;
import com.meituan.epassport.libcore.modules.customerplatform.model.UploadFileInfo;
import com.meituan.epassport.libcore.modules.customerplatform.view.ImageUploadView;
import com.meituan.epassport.manage.customerv2.findcategory.ErrorListener;

public interface LicenseUploadView extends BaseView, ErrorListener {
    void onUploadComplete();

    void onError(Throwable throwable);

    void onSubmitError(Throwable throwable);

    void onImageUploadFailed(ImageUploadView uploadFilePhotoWebview, Throwable throwable);

    void onImageUploaded(ImageUploadView uploadFilePhotoWebview, UploadFileInfo.FileInfo data);
}
