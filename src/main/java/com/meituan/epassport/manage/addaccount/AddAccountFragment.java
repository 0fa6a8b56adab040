/*
 * Collects a login name and password, logs in with them through AddAccountPresenter and reports
 * the result. The presenter is created in onCreate and calls back onLoginSuccess or onLoginError.
 * Each outcome is first offered to the shared TokenResultHandler from HandlerHolder, and the
 * fragment shows its own toast only when that handler returns false. The password field starts
 * masked, and a checkbox placed beside it toggles visibility. Pending requests are dropped in
 * onDestroy.
 */
package com.meituan.epassport.manage.addaccount;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.widget.ButtonStateManager;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.util.DimensionUtils;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.holder.HandlerHolder;

public class AddAccountFragment extends EPassportBaseFragment implements AddAccountView {
    private SimpleActionBar actionBar;
    private EPassportFormEditText accountInput;
    private EPassportFormEditText passwordInput;
    private AddAccountPresenterContract presenter;
    public static AddAccountFragment newInstance() {
        return new AddAccountFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new AddAccountPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.epassport_fragment_add_account, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }


    /**
     * Runs from onViewCreated, after inflation, so the views can be found; the toggle is attached
     * before the field's mask is set.
     */
    private void bindViews(View view) {
        actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
        accountInput = (EPassportFormEditText) view.findViewById(R.id.pfet_input_account);
        passwordInput = (EPassportFormEditText) view.findViewById(R.id.pfet_input_password);
        passwordInput.addRightView(createPasswordToggle());
        // The mask is set directly because setChecked(false) on a fresh, already unchecked box
        // fires no listener, so the toggle alone would leave the field unmasked.
        passwordInput.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        actionBar.init();
        Button loginButton = (Button) view.findViewById(R.id.account_login_btn);
        loginButton.setOnClickListener(this::onLoginClicked);
        // the login button is enabled only while both inputs are filled
        ButtonStateManager.create()
                .bind(accountInput.getEditText())
                .bind(passwordInput.getEditText())
                .bindButton(loginButton);
    }


    /**
     * Sends the text as typed, untrimmed; empty input is kept out only by the button binding in
     * bindViews.
     */
    private void onLoginClicked(View view) {
        String username = accountInput.getText();
        String password = passwordInput.getText();
        presenter.login(username, password);
    }

    /**
     * Builds the visibility toggle in code as a 24dp square CheckBox. Its default check mark is
     * replaced by a transparent ColorDrawable, so only the background resource is drawn.
     */
    private View createPasswordToggle() {
        CheckBox passwordToggle = new CheckBox(getContext());
        int size = DimensionUtils.dp2px(getContext(), 24.0F);
        passwordToggle.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        passwordToggle.setButtonDrawable(new ColorDrawable(0));
        passwordToggle.setBackgroundResource(R.drawable.epassport_login_password_img_bg);
        passwordToggle.setOnCheckedChangeListener(this::onPasswordToggled);
        passwordToggle.setChecked(false);
        return passwordToggle;
    }

    /**
     * Checked shows the text and unchecked masks it. After the transformation changes, the cursor
     * is placed back at the end of the text.
     */
    private void onPasswordToggled(CompoundButton toggle, boolean checked) {
        if (passwordInput != null) {
            EditText editText = passwordInput.getEditText();
            if (editText != null) {
                TransformationMethod method = checked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance();
                editText.setTransformationMethod(method);
                editText.setSelection(editText.length());
            }
        }
    }

    @Override
    public void onLoginSuccess(TokenBaseModel token) {
        // With the default TokenResultHandler, which returns false, a success toast is shown and
        // the host activity finishes.
        if (!HandlerHolder.getTokenResultHandler().onTokenSuccess(getActivity(), token)) {
            showToast("账号添加成功");
            getActivity().finish();
        }
    }

    @Override
    public void onLoginError(Throwable error) {
        // Only ServerException errors are offered to the token handler and, if it declines, shown
        // as the server's message; any other error ends here with no message.
        if (!(error instanceof ServerException)) {
            return;
        }
        if (!HandlerHolder.getTokenResultHandler().onTokenError(getActivity(), error)) {
            ServerException serverException = (ServerException) error;
            showToast(serverException.getErrorMessage());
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
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's subscriptions so no callback reaches this fragment after it is
        // destroyed.
        presenter.unsubscribe();
    }
}
