/*
 * Handles the result of the verification-info request. On success it copies the server's prompt
 * settings into the fragment's fields and face view, decrypting several values with the request
 * code. It returns early when the liveness action is missing, or when detector configuration fails
 * and a dialog exists. On error it picks one of three dialogs: retry, network error, or a final
 * error. The static helpers hold the button and posted actions, and all of them share the
 * fragment's dialog, handler, host and isErrorShown flag.
 */
package com.meituan.android.yoda.fragment.face;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.meituan.android.facedetection.algo.FaceLivenessConfig;
import com.meituan.android.facedetection.algo.FaceLivenessDet;
import com.meituan.android.yoda.YodaResource;
import com.meituan.android.yoda.bean.AESKeys;
import com.meituan.android.yoda.bean.FaceLiveType;
import com.meituan.android.yoda.bean.S3Parameter;
import com.meituan.android.yoda.bean.VideoEncryptionParams;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.crypto.Base64Util;
import com.meituan.android.yoda.crypto.CipherUtil;
import com.meituan.android.yoda.error.ErrorCodes;
import com.meituan.android.yoda.interfaces.YodaCallback;
import com.meituan.android.yoda.monitor.log.YodaLog;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.ResourceUtils;
import com.meituan.android.yoda.widget.tool.FaceVibrator;
import com.meituan.android.yoda.widget.view.DialogBuilder;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class FaceSubFragment$5 implements YodaCallback<YodaResult> {
  final FaceSubFragment this$0;
  
  FaceSubFragment$5(FaceSubFragment paramFaceSubFragment) {
    this.this$0 = paramFaceSubFragment;
  }
  
  @Override
  public void onSuccess(String paramString, @NonNull YodaResult paramYodaResult) {
    YodaLog.log("FaceSubFrag2", "info.onSuccess, requestCode = " + paramString, true);
    this.this$0.hideLoading();
    // A null data map skips all prompt parsing and takes the toast-and-delayed-error path at the
    // end.
    if (paramYodaResult.data != null) {
      Map map = (Map)paramYodaResult.data.get("prompt");
      JSONObject prompt = new JSONObject(map);
      try {
        // Absent keys leave the matching fragment field unchanged here.
        if (prompt.has("specified"))
          this.this$0.specifiedStep = prompt.getInt("specified"); 
        // only read to make sure the value is an int
        if (prompt.has("faceAction"))
          prompt.getInt("faceAction"); 
        // The value is also copied into the host's face config, but only when both the host and
        // its config are present.
        if (prompt.has("returnImageInWeakNetwork")) {
          this.this$0.returnImageInWeakNetwork = prompt.optInt("returnImageInWeakNetwork", 0);
          if (this.this$0.host != null && this.this$0.host.getFaceConfig() != null)
            this.this$0.host.getFaceConfig().setReturnImageInWeakNetwork(this.this$0.returnImageInWeakNetwork); 
        } 
        // The value is decrypted with the request code and split on commas, so a decrypted "a,b"
        // gives ["a","b"]. An empty value or an empty decrypt result clears the ray with null.
        if (prompt.has("faceRay")) {
          String str = prompt.optString("faceRay");
          if (!TextUtils.isEmpty(str)) {
            str = CipherUtil.decrypt(str, paramString);
            String[] arrayOfString = !TextUtils.isEmpty(str) ? str.split(",") : null;
            this.this$0.faceView.setFaceRay(arrayOfString);
          } else {
            this.this$0.faceView.setFaceRay((String[])null);
          } 
        } else {
          this.this$0.faceView.setFaceRay((String[])null);
        } 
        boolean bool = prompt.has("faceLivenessPicNum");
        if (bool) {
          // Only 1 and 2 survive. A value that cannot be read as an int defaults to 3, and
          // anything at or below 0 or at or above 3 is forced to 3, so 5 gives 3 while 2 stays 2.
          this.this$0.faceLivenessPicNum = prompt.optInt("faceLivenessPicNum", 3);
          if (this.this$0.faceLivenessPicNum <= 0 || this.this$0.faceLivenessPicNum >= 3)
            this.this$0.faceLivenessPicNum = 3; 
        } 
        // optInt falls back to 1 only when the key exists but its value cannot be read as an int.
        if (prompt.has("faceLivenessPicLeastNum"))
          this.this$0.faceLivenessPicLeastNum = prompt.optInt("faceLivenessPicLeastNum", 1); 
        if (prompt.has("faceRayPicLeastNum"))
          this.this$0.faceRayPicLeastNum = prompt.optInt("faceRayPicLeastNum", 1); 
        // Defaults to 700 in the same way. The face view then receives the duration and the
        // least-picture count together, whether or not either key appeared.
        if (prompt.has("faceRayDuration"))
          this.this$0.faceRayDuration = prompt.optInt("faceRayDuration", 700); 
        if (this.this$0.faceView != null)
          this.this$0.faceView.setFaceRayParam(this.this$0.faceRayDuration, this.this$0.faceRayPicLeastNum); 
        // A non-empty value is decrypted into a four-item JSON array: Base64 key at 0, iv at 1,
        // salt at 2, and an int flag at 3. A parse failure or an empty value vibrates and nulls
        // the params, while an absent key only nulls them.
        if (prompt.has("videoEncryption")) {
          String str = prompt.optString("videoEncryption");
          if (!TextUtils.isEmpty(str)) {
            str = CipherUtil.decrypt(str, paramString);
            try {
              JSONArray jSONArray = new JSONArray(str);
              this.this$0.videoEncryptionParams = new VideoEncryptionParams();
              this.this$0.videoEncryptionParams.key = Base64Util.decode(jSONArray.optString(0));
              this.this$0.videoEncryptionParams.iv = Base64Util.decode(jSONArray.optString(1));
              this.this$0.videoEncryptionParams.salt = Base64Util.decode(jSONArray.optString(2));
              this.this$0.videoEncryptionParams.flag = jSONArray.optInt(3);
            } catch (Exception exception) {
              FaceVibrator.vibrate(19, 0, this.this$0.vibrateView);
              this.this$0.videoEncryptionParams = null;
              YodaLog.log("FaceSubFrag2", "info, videoEncryption parse exception " + exception.getMessage(), true);
            } 
          } else {
            FaceVibrator.vibrate(19, 0, this.this$0.vibrateView);
            this.this$0.videoEncryptionParams = null;
          } 
        } else {
          this.this$0.videoEncryptionParams = null;
        } 
        if (prompt.has("s3")) {
          String str = prompt.getString("s3");
          if (str != null) {
            str = CipherUtil.decrypt(str, paramString);
            // The decrypted text is parsed by Gson, and onS3Parsed runs right after, so it sees
            // the new value.
            this.this$0.s3Parameter = (S3Parameter)(new Gson()).fromJson(str, S3Parameter.class);
            this.this$0.onS3Parsed();
          } 
        } 
        try {
          // A missing or empty livenessAction ends setup here. Status 703 is reported and
          // finished, a toast is shown, and a runnable carrying the request code is posted 500 ms
          // later. Nothing below runs, including verify data and preview.
          if (prompt.has("livenessAction") && !TextUtils.isEmpty(prompt.getString("livenessAction"))) {
            try {
              String str1 = prompt.getString("livenessAction");
              YodaLog.log("FaceSubFrag2", "info, livenessAction = " + str1, true);
              // Comma-separated ints become actionSeq, so "1,3,2" gives [1, 3, 2]. A non-numeric
              // entry throws and is printed, which skips setActionSeq and leaves the new array
              // filled only up to the bad entry; for example "1,x" leaves [1, 0].
              String[] arrayOfString = str1.split(",");
              if (arrayOfString != null) {
                this.this$0.actionSeq = new int[arrayOfString.length];
                for (int b = 0; b < arrayOfString.length; b++)
                  this.this$0.actionSeq[b] = Integer.parseInt(arrayOfString[b]); 
              } 
              this.this$0.faceView.setActionSeq(this.this$0.actionSeq);
            } catch (Exception exception) {
              exception.printStackTrace();
            } 
          } else {
            if (this.this$0.host != null) {
              this.this$0.host.reportStatus("yoda_face_verify_launch_status", "face_fragment2", true, 703);
              this.this$0.host.finishStatus("yoda_face_verify_launch_status", "face_fragment2");
            } 
            try {
              ResourceUtils.showToast(this.this$0.getActivity(), "参数错误");
            } catch (Exception exception1) {
              exception1.printStackTrace();
            } 
            this.this$0.handler.postDelayed(NotifyParamErrorRunnable.create(this, paramString), 500L);
            return;
          } 
        } catch (Exception ignored) {
          // a failure while handling the liveness action does not stop the setup
        } 
        if (prompt.has("videoRecord")) {
          int j = 0;
          try {
            j = prompt.getInt("videoRecord");
          } catch (Exception exception) {}
          // A value that cannot be read as an int counts as 0, which turns recording off; any
          // positive number turns it on.
          this.this$0.faceView.videoRecord = (j > 0);
        } 
        if (prompt.has("returnImage")) {
          // The value is read as a double and truncated, so 2.7 becomes 2.
          Double double_ = Double.valueOf(prompt.getDouble("returnImage"));
          this.this$0.returnImage = double_.intValue();
        } 
        // Stays 0 unless the detector is actually configured. A missing imageSecretKey, an empty
        // decrypt, an absent detector or a missing edk therefore all lead to the config-error
        // check below.
        int configResult = 0;
        try {
          if (prompt.has("imageSecretKey")) {
            String json = CipherUtil.decrypt(prompt.getString("imageSecretKey"), paramString);
            if (!TextUtils.isEmpty(json)) {
              this.this$0.aesKeys = (AESKeys)(new Gson()).fromJson(json, AESKeys.class);
              FaceLivenessDet livenessDet = FaceConfigManager.getInstance().getLivenessDet();
              if (livenessDet != null && this.this$0.aesKeys.getEdk() != null) {
                YodaLog.log("FaceSubFrag2", "info, face detection set kms edk.", true);
                int b1;
                int b2;
                try {
                  // faceDetConfig is a nested JSON string. Missing fields read as 0, and a missing
                  // or unparsable config sets both values to 0.
                  if (prompt.has("faceDetConfig")) {
                    JSONObject jSONObject = new JSONObject(prompt.getString("faceDetConfig"));
                    b1 = jSONObject.optInt("brushFaceWillingness");
                    b2 = jSONObject.optInt("flagDetEyeOpen");
                  } else {
                    b2 = 0;
                    b1 = 0;
                  } 
                } catch (Exception exception1) {
                  b2 = 0;
                  b1 = 0;
                } 
                // The bytes of the edk string are handed to the detector as key material.
                FaceLivenessConfig faceLivenessConfig = new FaceLivenessConfig(-1, b1, this.this$0.aesKeys.getEdk().getBytes(), b2);
                configResult = livenessDet.wrapFaceLivenessDetConfigure(faceLivenessConfig);
                // A result of -300 triggers one re-init of the liveness detector and one second
                // configure with the same config; its result replaces the first.
                if (configResult == -300) {
                  YodaLog.log("FaceSubFrag2", "retry init livenessDet.", true);
                  this.this$0.reinitLiveness();
                  configResult = livenessDet.wrapFaceLivenessDetConfigure(faceLivenessConfig);
                } 
                YodaLog.log("FaceSubFrag2", "faceDet so config " + configResult, true);
              } 
              // The AES keys reach the host's face config even when detector configuration was
              // skipped, as long as the decrypted JSON was non-empty.
              if (this.this$0.host != null && this.this$0.host.getFaceConfig() != null)
                this.this$0.host.getFaceConfig().setAesKeys(this.this$0.aesKeys); 
            } 
          } 
        } catch (Exception exception1) {
          YodaLog.log("FaceSubFrag2", "faceDet loading " + exception1.getMessage(), true);
        } 
        // When there is no dialog object, a failed configure does not stop setup, and the
        // remaining keys are still applied.
        if (configResult != 1 && this.this$0.dialog != null) {
          if (this.this$0.dialog.isShowing())
            this.this$0.dialog.dismiss(); 
          this.this$0.dialog
            .create(this.this$0.getContext(), DialogBuilder.ButtonType.CONFIRM)
            .setMessage(ResourceUtils.getString(YodaResource.StringRes2.yoda_face_config_param_error), 17.0F)
            .setMessageGravity(8)
            .setPositiveButton(ResourceUtils.getString(YodaResource.StringRes2.yoda_face_verify_retry), 17, ConfigRetryClickListener.create(this))
            .setNegativeButton(ResourceUtils.getString(YodaResource.StringRes2.yoda_dialog_cancel), 17, ConfigCancelClickListener.create(this))
            .show();
          // Marks the error as shown and resets for retry before returning, so the face-type,
          // file-limit, file-regex and preview steps are skipped.
          this.this$0.isErrorShown = true;
          this.this$0.resetForRetry();
          return;
        } 
        if (prompt.has("feLiveType")) {
          String str = prompt.getString("feLiveType");
          this.this$0.feLiveType = new FaceLiveType(str);
          this.this$0.faceView.setFeLiveType(this.this$0.feLiveType);
        } 
        // Without fileListLimitV2 the view gets 0, and without fileRegex it gets an empty regex;
        // either one replaces any earlier setting on the view.
        if (prompt.has("fileListLimitV2")) {
          this.this$0.fileListLimit = prompt.optInt("fileListLimitV2", 0);
          this.this$0.faceView.setFileLimit(this.this$0.fileListLimit);
        } else {
          this.this$0.faceView.setFileLimit(0);
        } 
        if (prompt.has("fileRegex")) {
          String str = prompt.optString("fileRegex", "");
          this.this$0.faceView.setFileRegex(str);
        } else {
          this.this$0.faceView.setFileRegex("");
        } 
      } catch (Exception exception1) {
        // Reached by any uncaught exception above, such as a non-int specified value. The host
        // status and the callback error are both sent at once, not delayed.
        if (this.this$0.host != null) {
          this.this$0.host.reportStatus("yoda_face_verify_launch_status", "face_fragment2", true, 703);
          this.this$0.host.finishStatus("yoda_face_verify_launch_status", "face_fragment2");
          if (this.this$0.host.yodaCallback != null)
            this.this$0.host.yodaCallback.onError(paramString, new Error(-1, "参数错误")); 
        } 
      } 
    } else {
      // On this path the error reaches the host only through a runnable posted 500 ms after the
      // toast.
      if (this.this$0.host != null) {
        this.this$0.host.reportStatus("yoda_face_verify_launch_status", "face_fragment2", true, 703);
        this.this$0.host.finishStatus("yoda_face_verify_launch_status", "face_fragment2");
      } 
      try {
        ResourceUtils.showToast(this.this$0.getActivity(), "参数错误");
      } catch (Exception exception1) {
        exception1.printStackTrace();
      } 
      this.this$0.handler.postDelayed(NotifyMissingPromptRunnable.create(this, paramString), 500L);
    } 
    // Runs after normal setup and also after the missing-data and outer-catch paths, none of which
    // return.
    if (this.this$0.faceView != null)
      this.this$0.faceView.setVerifyData(this.this$0.verifyRequestCode, this.this$0.verifyData); 
    // A positive specified step picks the starting action: with actionSeq [4, 2] the view starts
    // at 4, and with no sequence it starts at specifiedStep itself. Preview begins 200 ms later.
    if (this.this$0.specifiedStep > 0) {
      if (this.this$0.actionSeq != null && this.this$0.actionSeq.length > 0) {
        this.this$0.faceView.setWhich(this.this$0.actionSeq[0]);
      } else {
        this.this$0.faceView.setWhich(this.this$0.specifiedStep);
      } 
      this.this$0.handler.postDelayed(StartPreviewRunnable.create(this), 200L);
    } 
  }
  
  /**
   * Sends an error with code -1 and a fixed message to the host callback for the given request
   * code, but only when the host and its callback exist.
   */
  static void notifyParamError(FaceSubFragment$5 o, String paramString) {
    if (o.this$0.host != null && o.this$0.host.yodaCallback != null)
      o.this$0.host.yodaCallback.onError(paramString, new Error(-1, "参数错误")); 
  }
  
  /**
   * Defers the retry through the fragment's handler instead of acting inside the click.
   */
  static void onConfigRetryClick(FaceSubFragment$5 o, View view) {
    o.this$0.handler.post(ConfigRetryRunnable.create(o));
  }
  
  /**
   * Dismisses the dialog, clears the error flag, then restarts verification; the preview is not
   * stopped here.
   */
  static void retryAfterConfigError(FaceSubFragment$5 o) {
    YodaLog.log("FaceSubFrag2", "faceDet so config onError, click retry button.", true);
    o.this$0.dialog.dismiss();
    o.this$0.isErrorShown = false;
    o.this$0.restartVerify();
  }
  
  /**
   * Marks the cancel as user-made and, while an activity is attached, leaves through its back
   * press.
   */
  static void onConfigCancelClick(FaceSubFragment$5 o, View view) {
    o.this$0.dialog.dismiss();
    o.this$0.isErrorShown = false;
    o.this$0.userCanceled = true;
    if (o.this$0.getActivity() != null)
      o.this$0.getActivity().onBackPressed(); 
  }
  
  /**
   * Sends the same fixed error as notifyParamError, for the path where data was null.
   */
  static void notifyMissingPrompt(FaceSubFragment$5 o, String paramString) {
    if (o.this$0.host != null && o.this$0.host.yodaCallback != null)
      o.this$0.host.yodaCallback.onError(paramString, new Error(-1, "参数错误")); 
  }
  
  /**
   * Starts the camera preview only while the fragment is active, and reports 707 if starting
   * throws. The start time and the status finish are recorded either way, even when preview was
   * skipped.
   */
  static void startPreview(FaceSubFragment$5 o) {
    try {
      YodaLog.log("FaceSubFrag2", "info.onSuccess, start preview.", true);
      if (o.this$0.isActive()) {
        o.this$0.faceView.startPreview();
      } else {
        YodaLog.log("FaceSubFrag2", "info.onSuccess, prepare start preview, but activity paused. requestCode = " + o.this$0.verifyRequestCode, true);
      } 
    } catch (Exception exception) {
      exception.printStackTrace();
      if (o.this$0.host != null)
        o.this$0.host.reportStatus("yoda_face_verify_launch_status", "face_fragment2", true, 707); 
    } 
    o.this$0.previewStartTime = System.currentTimeMillis();
    if (o.this$0.host != null)
      o.this$0.host.finishStatus("yoda_face_verify_launch_status", "face_fragment2"); 
  }
  
  @Override
  public void onError(String paramString, @NonNull Error paramError) {
    List list;
    YodaLog.log("FaceSubFrag2", "info.onError, requestCode = " + paramString, true);
    this.this$0.hideLoading();
    if (ErrorCodes.isCancelCode(paramError.code)) {
      if (paramError.icons != null && !paramError.icons.isEmpty()) {
        list = paramError.icons;
      } else {
        list = this.this$0.getErrorIcons();
      } 
    } else {
      list = null;
    } 
    // This branch calls the dialog without the null check the other two branches make, so it
    // requires a dialog object to exist.
    if (this.this$0.shouldRetry(paramString, paramError)) {
      this.this$0.isErrorShown = true;
      if (this.this$0.dialog.isShowing())
        this.this$0.dialog.dismiss(); 
      this.this$0.dialog.create(this.this$0.getContext(), DialogBuilder.ButtonType.CONFIRM)
        .setMessage(paramError.message, 17.0F)
        .setMessageGravity(8)
        .setNegativeButton(this.this$0.cancelText, 17, RetryDialogCancelClickListener.create(this, paramError))
        .setPositiveButton(ResourceUtils.getString(YodaResource.StringRes2.yoda_face_verify_retry), 17, RetryDialogRetryClickListener.create(this))
        .setIcons(list)
        .show();
    } else if (this.this$0.handleNetError(paramString, paramError, false)) {
      // Resets for retry before the network dialog is shown, even when no dialog exists to show
      // it.
      this.this$0.resetForRetry();
      if (this.this$0.dialog != null) {
        if (this.this$0.dialog.isShowing())
          this.this$0.dialog.dismiss(); 
        String str = this.this$0.cancelText;
        this.this$0.dialog
          .create(this.this$0.getContext(), DialogBuilder.ButtonType.CONFIRM)
          .setMessage(ResourceUtils.getString(YodaResource.StringRes2.yoda_net_check_error_tips2), 17.0F)
          .setMessageGravity(8)
          .setPositiveButton(ResourceUtils.getString(YodaResource.StringRes2.yoda_face_verify_retry), 17, NetErrorRetryClickListener.create(this))
          .setNegativeButton(str, 17, NetErrorCancelClickListener.create(this, paramError))
          .setIcons(list)
          .show();
      } 
    } else {
      // Sets the key to 1 on the same Error object the button listeners hold, so a forwarded error
      // carries that value.
      paramError.YODErrorUserInteractionKey = 1;
      this.this$0.isErrorShown = true;
      if (this.this$0.dialog != null) {
        if (this.this$0.dialog.isShowing())
          this.this$0.dialog.dismiss(); 
        this.this$0.dialog.create(this.this$0.getContext(), DialogBuilder.ButtonType.CONFIRM)
          .setMessage(paramError.message, 17.0F)
          .setMessageGravity(8)
          .setNegativeButton(ResourceUtils.getString(YodaResource.StringRes2.yoda_face_verify_help), 17, HelpClickListener.create(this, paramError))
          .setPositiveButton(this.this$0.helpText, 17, ErrorConfirmClickListener.create(this, paramString, paramError))
          .setIcons(list)
          .show();
      } 
    } 
  }
  
  /**
   * Reports 704 for a terminal error and 703 otherwise, then dismisses the dialog and exits; the
   * error flag ends up false.
   */
  static void onRetryDialogCancelClick(FaceSubFragment$5 o, Error paramError, View view) {
    if (o.this$0.host != null) {
      if (o.this$0.host.isTerminalError(paramError)) {
        o.this$0.host.reportStatus("yoda_face_verify_launch_status", "face_fragment2", true, 704);
      } else {
        o.this$0.host.reportStatus("yoda_face_verify_launch_status", "face_fragment2", true, 703);
      } 
      o.this$0.host.finishStatus("yoda_face_verify_launch_status", "face_fragment2");
    } 
    o.this$0.isErrorShown = true;
    o.this$0.dialog.dismiss();
    o.this$0.isErrorShown = false;
    o.this$0.exitVerify();
  }
  
  /**
   * Does not dismiss the dialog itself, and keeps the error flag true while restarting.
   */
  static void onRetryDialogRetryClick(FaceSubFragment$5 o, View view) {
    o.this$0.isErrorShown = true;
    o.this$0.restartVerify();
  }
  
  static void onNetErrorRetryClick(FaceSubFragment$5 o, View view) {
    o.this$0.handler.post(NetErrorRetryRunnable.create(o));
  }
  
  static void retryAfterNetError(FaceSubFragment$5 o) {
    YodaLog.log("FaceSubFrag2", "info.onError, click retry button.", true);
    o.this$0.dialog.dismiss();
    o.this$0.isErrorShown = false;
    // Stops the preview before restarting, which the config and upload-failure retries do not do.
    o.this$0.faceView.stopPreview();
    o.this$0.restartVerify();
  }
  
  /**
   * Uses the same status choice as the retry-dialog cancel, 704 for a terminal error and 703
   * otherwise, then exits.
   */
  static void onNetErrorCancelClick(FaceSubFragment$5 o, Error paramError, View view) {
    if (o.this$0.host != null) {
      if (o.this$0.host.isTerminalError(paramError)) {
        o.this$0.host.reportStatus("yoda_face_verify_launch_status", "face_fragment2", true, 704);
      } else {
        o.this$0.host.reportStatus("yoda_face_verify_launch_status", "face_fragment2", true, 703);
      } 
      o.this$0.host.finishStatus("yoda_face_verify_launch_status", "face_fragment2");
    } 
    o.this$0.dialog.dismiss();
    o.this$0.isErrorShown = false;
    o.this$0.exitVerify();
  }
  
  /**
   * Uses the same status choice, 704 for a terminal error and 703 otherwise, then dismisses the
   * dialog and exits verification.
   */
  static void onHelpClick(FaceSubFragment$5 o, Error paramError, View view) {
    if (o.this$0.host != null) {
      if (o.this$0.host.isTerminalError(paramError)) {
        o.this$0.host.reportStatus("yoda_face_verify_launch_status", "face_fragment2", true, 704);
      } else {
        o.this$0.host.reportStatus("yoda_face_verify_launch_status", "face_fragment2", true, 703);
      } 
      o.this$0.host.finishStatus("yoda_face_verify_launch_status", "face_fragment2");
    } 
    o.this$0.dialog.dismiss();
    o.this$0.isErrorShown = false;
    o.this$0.exitVerify();
  }
  
  /**
   * handleVerifyExit runs with the fragment's verify info before the host callback receives the
   * original request code and error.
   */
  static void onErrorConfirmClick(FaceSubFragment$5 o, String paramString, Error paramError, View view) {
    o.this$0.dialog.dismiss();
    o.this$0.isErrorShown = false;
    FaceSubFragment fragment = o.this$0;
    fragment.handleVerifyExit(fragment.verifyInfo);
    if (o.this$0.host != null && o.this$0.host.yodaCallback != null)
      o.this$0.host.yodaCallback.onError(paramString, paramError); 
  }
}
