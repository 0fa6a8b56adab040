/*
 * Base fragment that gives screens a shared progress dialog, toasts, a network check and two
 * account dialogs. onViewCreated makes the root view swallow touches and builds the progress
 * dialog, which showProgress toggles and onDestroyView hides. Both dialog methods read the hotline
 * from the global config held by ConfigHolder. With a hotline they offer a call button, and
 * without one they show a message the user can only acknowledge. showErrorMsg turns a Throwable
 * into an ApiError through ErrorHandler and reuses showToast.
 */
package com.meituan.epassport.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.epassport.R;
import com.meituan.epassport.base.dialog.AlertDialogFragment.DialogBuilder;
import com.meituan.epassport.base.dialog.AlertDialogFragment.DialogButtonListener;
import com.meituan.epassport.base.error.ApiError;
import com.meituan.epassport.base.error.ErrorHandler;
import com.meituan.epassport.base.util.BrowserLauncher;
import com.meituan.epassport.base.util.LocalizedStrings;
import com.meituan.epassport.base.util.NetworkUtils;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.base.util.ToastUtils;

import rx.Observable;

public class EPassportBaseFragment extends Fragment implements View.OnTouchListener {

    /**
     * Built by initDialog during onViewCreated and reused for the view's lifetime; showProgress
     * dereferences it, so it can only be used once the view has been created.
     */
    private ProgressDialog mProgressDialog;

    public void showCaptchaDialogFragment(int verifyType, int limitTime, String toPhone) {

    }

    public Observable<String> getCaptchaObservable() {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Touches that reach the root view itself are consumed by onTouch, which returns true, so
        // they are not passed on to the parent views.
        view.setOnTouchListener(this);
        // Runs here because getContext() is non-null once the view exists, and the dialog is built
        // with it.
        initDialog();
    }

    /**
     * Skipped when the activity is gone, or when showing while it is finishing. It only toggles when the state differs, so
     * repeated calls change nothing.
     */
    public synchronized void showProgress(boolean show) {
        if (getActivity() == null || (show && getActivity().isFinishing())) {
            return;
        }
        if (show && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        } else if (!show && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showPhoneNoBindDialog() {
        // A non-empty hotline selects the two-button dialog, whose positive action hands the
        // hotline to BrowserLauncher. An empty or null hotline selects the single-button notice.
        final String hotline = ConfigHolder.INSTANCE.getConfig().getHotline();
        if (!TextUtils.isEmpty(hotline)) {
            new DialogBuilder()
                    .setTitle(StringUtils.getStringById(R.string.epassport_unbind_phone))
                    .setMessage(StringUtils.getStringById(R.string.epassport_find_pwd_hotline))
                    .setNegativeText(StringUtils.getStringById(R.string.epassport_dialog_cancel))
                    .setPositiveText(StringUtils.getStringById(R.string.epassport_call))
                    .setListener(new DialogButtonListener() {
                        @Override
                        public void onPositiveClick(View v, DialogFragment dialog) {
                            BrowserLauncher.open(v.getContext(), hotline);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick(View v, DialogFragment dialog) {
                            dialog.dismiss();
                        }
                    })
                    .build().show(getFragmentManager(), "noPhoneBindDialog");
        } else {
            new DialogBuilder()
                    .setTitle(StringUtils.getStringById(R.string.epassport_unbind_phone))
                    .setMessage(StringUtils.getStringById(R.string.epassport_unbind_phone_can_not_find_pwd))
                    .setPositiveText(StringUtils.getStringById(R.string.epassport_i_know))
                    .setListener(new DialogButtonListener() {
                        @Override
                        public void onPositiveClick(View v, DialogFragment dialog) {
                            dialog.dismiss();
                        }

                        // Left empty because this variant sets no negative text.
                        @Override
                        public void onNegativeClick(View v, DialogFragment dialog) {
                        }
                    })
                    .build().show(getFragmentManager(), "noPhoneBindDialog");
        }
    }

    /**
     * errorMessage is shown only when no hotline is configured. Otherwise machineLockErrorRes must
     * be a format string with one placeholder for the hotline, and errorMessage is ignored; for
     * example "call %s" with hotline "400" gives "call 400".
     */
    @SuppressWarnings("WeakerAccess")
    public void showErrorDialog(String errorMessage, int machineLockErrorRes) {
        final String hotline = ConfigHolder.INSTANCE.getConfig().getHotline();
        if (!TextUtils.isEmpty(hotline)) {
            // Fragment.getString throws if the fragment is not attached, so this must run while it
            // is attached.
            new DialogBuilder().setTitle(getString(R.string.epassport_account_has_locked))
                    .setMessage(String.format(getString(machineLockErrorRes), hotline))
                    .setNegativeText(StringUtils.getStringById(R.string.epassport_dialog_cancel))
                    .setPositiveText(StringUtils.getStringById(R.string.epassport_call))
                    .setListener(new DialogButtonListener() {
                        @Override
                        public void onPositiveClick(View v, DialogFragment dialog) {
                            BrowserLauncher.open(v.getContext(), hotline);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick(View v, DialogFragment dialog) {
                            dialog.dismiss();
                        }
                    })
                    .build().show(getFragmentManager(), "lockedDialog");
        } else {
            new DialogBuilder().setTitle(getString(R.string.epassport_account_has_locked))
                    .setMessage(errorMessage)
                    .setPositiveText(StringUtils.getStringById(R.string.epassport_i_know))
                    .setListener(new DialogButtonListener() {
                        @Override
                        public void onPositiveClick(View v, DialogFragment dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick(View v, DialogFragment dialog) {
                        }
                    })
                    .build().show(getFragmentManager(), "lockedDialog");
        }
    }

    /**
     * Indeterminate and cancelable with the back key, but a tap outside does not dismiss it. The
     * message is looked up by the "ep_sdk_loading" key, with the bundled resource string passed as
     * the second argument.
     */
    @SuppressWarnings("Deprecation")
    private void initDialog() {
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(LocalizedStrings.get("ep_sdk_loading", getString(R.string.epassport_dialog_loading)));
    }

    @SuppressWarnings("unused")
    public void showToast(@StringRes int resId) {
        // Returns silently when detached, since getString and the toast both need a context.
        if (getContext() == null) {
            return;
        }
        ToastUtils.showToast(getContext(), getString(resId));
    }

    @SuppressWarnings("unused")
    public void showToast(String message) {
        // Same detached guard as the resource overload.
        if (getContext() == null) {
            return;
        }
        ToastUtils.showToast(getContext(), message);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the progress dialog along with the view; the next onViewCreated builds a new
        // one through initDialog.
        showProgress(false);
    }

    @SuppressWarnings("unused")
    public boolean isConnected() {
        // Passes getContext(), which is null when the fragment is detached.
        return NetworkUtils.isNetworkConnected(getContext());
    }

    @SuppressWarnings("unused")
    public void showErrorMsg(Throwable e) {
        // Parsing is delegated to the ErrorHandler singleton. A null result, or one whose
        // shouldShowToast is false, shows nothing.
        ApiError error = ErrorHandler.getInstance().parse(e);
        if (error != null && error.shouldShowToast()) {
            showToast(error.getMessage());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every event that reaches the root view, without acting on it.
        return true;
    }

}
