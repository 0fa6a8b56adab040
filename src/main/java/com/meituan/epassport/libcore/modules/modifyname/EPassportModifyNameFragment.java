/*
 * Lets the user change the contact name. It shows the cached current name, takes a new one and
 * passes it to a NamePresenter, then handles the NameView result callbacks. An optional hint from
 * newInstance(String) or setEditHint replaces the edit field's hint when the view is built.
 * Success and failure go first to the modify-name callback in CallbackManager. The fragment shows
 * its own toast, and on success finishes the activity, only when that callback returns false. The
 * presenter is created in onCreate and receives the pause, destroy and hide events.
 */
package com.meituan.epassport.libcore.modules.modifyname;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.b;
import com.jakewharton.rxbinding.widget.c;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.error.ErrorHandler;
import com.meituan.epassport.libcore.ui.fastui.BaseToolBar;
import com.meituan.epassport.plugins.callbacks.CallbackManager;
import com.meituan.epassport.theme.ThemeManager;
import com.meituan.epassport.utils.AccountCacheUtils;
import com.meituan.epassport.utils.ActivityUtils;
import com.meituan.epassport.widgets.edittext.EPassportFormEditText;

import java.util.concurrent.TimeUnit;

/**
 * 修改联系人姓名
 */
public class EPassportModifyNameFragment extends BaseFragment implements NameView {

    private EPassportFormEditText nameInput;
    private NamePresenter presenter;
    /**
     * Kept only in this field and read once in onViewCreated, so it must be set before the view is
     * created to have any effect.
     */
    private String editHint;

    public static EPassportModifyNameFragment newInstance() {
        final EPassportModifyNameFragment fragment = new EPassportModifyNameFragment();
        return fragment;
    }

    public static EPassportModifyNameFragment newInstance(String editHint) {
        EPassportModifyNameFragment fragment = new EPassportModifyNameFragment();
        fragment.setEditHint(editHint);
        return fragment;
    }

    public void setEditHint(String editHint) {
        this.editHint = editHint;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new NamePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_change_name, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseToolBar taskNameToolBar = view.findViewById(R.id.change_name_tool_bar);
        TextView originName = view.findViewById(R.id.origin_account_name);
        nameInput = view.findViewById(R.id.ep_name_edit);
        View lineView = new View(getContext());
        // ViewGroup.LayoutParams sizes are in pixels, so this view is 30 px wide and 1 px tall on
        // every screen density.
        lineView.setLayoutParams(new ViewGroup.LayoutParams(30, 1));
        nameInput.addExtraView(lineView);

        // Skipped when no hint was given or the form field has no inner EditText, which leaves the
        // layout's own hint in place.
        if (!TextUtils.isEmpty(editHint) && nameInput.getEditText() != null) {
            SpannableString spannableString = new SpannableString(editHint);
            nameInput.getEditText().setHint(spannableString);
        }

        taskNameToolBar.initTitleView();
        taskNameToolBar.getLeftIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ActivityUtils.isInvalid(getActivity())) {
                    getActivity().finish();
                }
            }
        });
        // The title and the original-name label below are fixed Chinese text, not string
        // resources.
        taskNameToolBar.setTitleText("修改联系人姓名");

        // The original name is read from the local account cache through AccountCacheUtils.
        String accountName = AccountCacheUtils.getContactName(getContext());
        StringBuilder builder = new StringBuilder();
        builder.append("原联系人姓名：").append(accountName);
        originName.setText(builder.toString());
        Button completeButton = view.findViewById(R.id.new_name_complete_button);

        // The button background follows the current ThemeManager theme.
        completeButton.setBackgroundResource(ThemeManager.INSTANCE.getButtonBackground());
        completeButton.setOnClickListener(clickView -> submit());
        // Together with the listener above, this is a second route to submit.
        b.a(completeButton).b(1, TimeUnit.SECONDS).c(tick -> submit());

        // button自动设置是否clickable
        c.a(nameInput.getEditText())
                .d(charSequence -> !TextUtils.isEmpty(charSequence))
                .c(completeButton::setEnabled);
    }

    private void submit() {
        // The only local check is that the text is non-empty. No format rule is applied here,
        // unlike the account screen's username check.
        if (!TextUtils.isEmpty(nameInput.getText())){
            presenter.modifyName(nameInput.getText());
        } else {
            showToast("新联系人姓名不可为空");
        }
    }

    @Override
    public void onChangeSuccess() {
        if (!ActivityUtils.isInvalid(getActivity())) {
            // A host callback that returns true takes over success handling, skipping the default
            // toast and finish.
            if (!CallbackManager.getInstance().getModifyNameCallback().onSuccess(getActivity())) {
                showToast(R.string.epassport_name_changed);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onChangeError(Throwable throwable) {
        if (!ActivityUtils.isInvalid(getActivity())) {
            // The throwable is converted once and shared with the host callback. A toast appears
            // only for a non-null exception marked to show.
            EpassportException exception = ErrorHandler.getInstance().convert(throwable);
            if (!CallbackManager.getInstance().getModifyNameCallback().onFailure(getActivity(), exception)) {
                if (exception != null && exception.isShow()) {
                    showToast(exception.getShowMessage());
                }
            }
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this.getActivity();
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
    public void onPause() {
        super.onPause();
        // The presenter is kept in step with the fragment here and in onDestroy and
        // onHiddenChanged.
        presenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.onHiddenChanged(hidden);
    }
}
