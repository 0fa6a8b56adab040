/*
 * Presenter contract for a license upload step, extending BasePresenter. Callers can submit basic
 * license fields, or a fuller enterprise record that carries a URL and two previously uploaded
 * file infos. They can also upload single image files tied to the view that shows them.
 */
package com.meituan.epassport.manage.customerv2.license.upload;

import com.meituan.epassport.base.BasePresenter;
import com.meituan.epassport.libcore.modules.customerplatform.model.UploadFileInfo;
import com.meituan.epassport.libcore.modules.customerplatform.view.ImageUploadView;

import java.io.File;

public interface LicenseUploadContract extends BasePresenter {

    void submitLicenseInfo(String companyName, String legalPersonName, int certificateType, String certNum);

    void submitEnterpriseInfo(String enterpriseAddress, String springPropertyPeriod, String registerAtPeriod, String registerAt, String enterpriseCode, String certRealName, int certificateType, String certNum, String aptitudeUrl, UploadFileInfo.FileInfo frontsFileInfo, UploadFileInfo.FileInfo VERSOFileInfo);

    void uploadImage(ImageUploadView imageView, File file);

}
