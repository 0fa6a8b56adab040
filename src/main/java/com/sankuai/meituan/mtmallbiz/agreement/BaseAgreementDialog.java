/*
 * Base for the agreement dialogs. Subclasses supply a layout id and bind their views, while this
 * class applies the dialog theme, inflates the layout, blocks cancelling and holds the
 * ActionListener that subclass click handlers call.
 */
package com.sankuai.meituan.mtmallbiz.agreement;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.meituan.mtmallbiz.R;

public abstract class BaseAgreementDialog extends DialogFragment {
    /**
     * Set through setListener; AgreementDialog and AgreementConfirmDialog ignore clicks while it
     * is null.
     */
    protected ActionListener listener;

    abstract int getLayoutId();

    abstract void bindViews(View view);

    /**
     * The style is set in onCreate, before the dialog is built; the 1 passed to setStyle is
     * DialogFragment.STYLE_NO_TITLE.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set dialog style
        setStyle(1, R.style.Theme_AppTheme_PermissionDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), null);
        // Back presses and outside taps can't dismiss the dialog, so only the subclass button
        // handlers close it.
        setCancelable(false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public interface ActionListener {
        void onAgree(View v);

        void onDisagree(View v);
    }
}
