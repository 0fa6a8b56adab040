/*
 * Lets the user change the contact name. onViewCreated styles and localizes the form, shows the
 * stored contact name from TokenStore, and wires the complete button so that a non-empty entry
 * goes to ModifyNamePresenter. The presenter reports back through onNameModified or showNameError.
 * Both skip their work once the activity is invalid and give the session handler from
 * HandlerHolder the first chance before showing a toast.
 */
package com.meituan.epassport.manage.modifyname;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.error.ApiError;
import com.meituan.epassport.base.error.ErrorHandler;
import com.meituan.epassport.base.widget.ButtonStateManager;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.util.LocalizedStrings;
import com.meituan.epassport.base.util.ActivityUtils;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.holder.HandlerHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ModifyNameFragment extends EPassportBaseFragment implements ModifyNameView {

    private ModifyNamePresenter presenter;
    private EPassportFormEditText nameEditText;

    public static ModifyNameFragment newInstance() {
        return new ModifyNameFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ModifyNamePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_change_name, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SimpleActionBar actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
        actionBar.setTitle(LocalizedStrings.get("ep_sdk_modify_merchant_name", StringUtils.getStringById(R.string.epassport_manager_modify_name)));
        actionBar.init();

        TextView originAccountNameView = (TextView) view.findViewById(R.id.origin_account_name);
        nameEditText = (EPassportFormEditText) view.findViewById(R.id.ep_name_edit);
        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX so that an
        // already-scaled value is not scaled a second time.
        nameEditText.getLabelTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_14));
        nameEditText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_14));
        nameEditText.setContentViewHint(LocalizedStrings.get("ep_sdk_040_chinese_and_english_characters", "0-40位中文、英文字符"));

        // 30x1 spacer view appended to the form field
        View spacerView = new View(getContext());
        // ViewGroup.LayoutParams takes raw pixels, so the spacer is 30 px wide at every screen
        // density rather than 30 dp.
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(30, 1);
        spacerView.setLayoutParams(param);
        nameEditText.addRightView(spacerView);

        // The stored contact feeds the fallback text, and the same value is passed as the name
        // parameter for the localized template.
        String name = TokenStore.getContact();
        Map<String, Object> params = new HashMap<>();
        params.put("name", TokenStore.getContact());
        originAccountNameView.setText(LocalizedStrings.get("ep_sdk_original_contact_person_name", params, "原联系人姓名：" + name));

        Button completeButton = (Button) view.findViewById(R.id.new_name_complete_button);
        completeButton.setText(LocalizedStrings.get("ep_sdk_complete", StringUtils.getStringById(R.string.epassport_complete)));
        // The background comes from ThemeConfig rather than the layout, so the button follows the
        // configured theme colours.
        completeButton.setBackgroundResource(ThemeConfig.ThemeColors.getButtonBackground());

        completeButton.setOnClickListener(v -> onClickComplete(v));

        // Only the first click in each one-second window gets through, so clicks at 0 ms, 300 ms
        // and 1100 ms submit at 0 ms and 1100 ms.
        RxView.clicks(completeButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> onThrottledComplete(aVoid));

        // Enabling the button is left to ButtonStateManager, which is bound to the inner EditText
        // of the form field.
        ButtonStateManager.create().bind(nameEditText.getEditText()).bindButton(completeButton);
    }

    private void onClickComplete(View v) {
        submitName();
    }

    private void onThrottledComplete(Void aVoid) {
        submitName();
    }

    private void submitName() {
        // TextUtils.isEmpty checks only for null or zero length, so a name made of spaces passes
        // and is sent as typed, while empty input shows a toast and sends nothing.
        if (!TextUtils.isEmpty(nameEditText.getText())) {
            presenter.changeName(nameEditText.getText());
        } else {
            showToast(LocalizedStrings.get("ep_sdk_new_contact_name_cannot_be_empty", "新联系人姓名不可为空"));
        }
    }

    @Override
    public void onNameModified() {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // If the session handler from HandlerHolder returns true, it has taken over; otherwise
        // this screen shows the success toast and closes.
        if (!HandlerHolder.getSessionErrorHandler().handleSuccess(getActivity())) {
            showToast(LocalizedStrings.get("ep_sdk_modify_username_successfully", StringUtils.getStringById(R.string.epassport_name_changed)));
            getActivity().finish();
        }
    }

    @Override
    public void showNameError(Throwable error) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        ApiError apiError = ErrorHandler.getInstance().parse(error);
        // The parsed error goes to the session handler first, and a toast follows only if the
        // handler declines and the error is non-null and asks to be shown.
        if (!HandlerHolder.getSessionErrorHandler().handleError(getActivity(), apiError)) {
            if (apiError != null && apiError.shouldShowToast()) {
                showToast(apiError.getMessage());
            }
        }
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
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's pending name request, so its callbacks no longer reach this
        // fragment.
        presenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.onHiddenChanged(hidden);
    }
}
