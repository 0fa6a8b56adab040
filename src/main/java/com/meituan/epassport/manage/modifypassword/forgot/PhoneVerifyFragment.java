/*
 * Runs the first step of a forgot-password flow: it shows the bound phone in masked form, lets the
 * user request an SMS code through a countdown button inside the code field, and submits that code
 * for verification. The presenter is created in onCreate and reloads account info on every
 * onResume. Its results come back through the ForgotPasswordView callbacks, which fill the shared
 * bizInfo and drive the toasts, the countdown and the move to the next step. Customer-verification
 * callbacks are handed on unchanged to a CustomerForgetPresenter, and pending requests are cleared
 * in onDestroy.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.StepCallback;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.tracking.StatUtil;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.widget.ButtonStateManager;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.StepView;
import com.meituan.epassport.manage.customer.AuthFlowType;
import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.mvp.base.CustomerAccountPresenter;
import com.meituan.epassport.manage.customer.mvp.presenter.CustomerForgetPresenter;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;

import java.util.HashMap;
import java.util.Map;

public class PhoneVerifyFragment extends EPassportBaseFragment
		implements EPassportFormEditText.TextChangeListener, ForgotPasswordView {

	/**
	 * Created in onCreate and cleared in onDestroy, so it lives for the whole fragment instance,
	 * across view recreation.
	 */
	private PhoneVerifyPresenterImpl presenter;
	/**
	 * Null until the first account load succeeds. The SMS button, commit, SMS-sent and
	 * verify-success paths all read it after that.
	 */
	private BizInfoResult bizInfo;
	private EPassportFormEditText smsCodeInput;
	private TextView phoneView;
	/**
	 * Set only when the host activity implements StepCallback. Otherwise it stays null and a
	 * successful verification does not advance the step.
	 */
	private StepCallback listener;
	private CountdownButton countdownButton;
	private Button commitButton;
	/**
	 * Read in onViewCreated, which the fragment lifecycle runs before onStart, so the page-start
	 * tracking in onStart already has it.
	 */
	private int accountId;
	private CustomerAccountPresenter customerPresenter;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof StepCallback) {
			listener = (StepCallback) context;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because the load runs on every resume, coming back to this screen refreshes the phone
		// shown.
		this.presenter.loadAccountInfo();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.presenter = new PhoneVerifyPresenterImpl(this);
		// The REBIND flow type and the child fragment manager are passed here. The customer-flow
		// callbacks at the bottom of this class only forward to this object.
		this.customerPresenter = new CustomerForgetPresenter(this, this.presenter, AuthFlowType.REBIND, getChildFragmentManager());
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
	                         @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.epassport_forgot_verify_phone_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		accountId = EPassportSdkManager.getAccount().getBizAcctId();
		smsCodeInput = (EPassportFormEditText) view.findViewById(R.id.ep_input_smscode);
		smsCodeInput.setTextChangeListener(this);
		phoneView = (TextView) view.findViewById(R.id.phone_number);
		// bizInfo may already be set when the view is recreated for a living fragment. A first
		// load finishes later and sets the label in onBizInfoLoaded. For inter code 86 the label
		// reads "+86 " followed by the masked mobile.
		if (bizInfo != null) {
			this.phoneView.setText(String.format("+%s %s", bizInfo.getLoginPhoneInterCode(), bizInfo.getMaskMobile()));
		}
		setupStepView(((StepView) view.findViewById(R.id.step_view)));
		setupCountdown();

		commitButton = view.findViewById(R.id.commit_btn);
		commitButton.setBackgroundResource(ThemeConfig.ThemeColors.getButtonBackground());
		commitButton.setOnClickListener(this::onCommitClick);
		// The button starts disabled. From here on its enabled state is handed to
		// ButtonStateManager, bound to the phone label and the code field.
		commitButton.setEnabled(false);

		SimpleActionBar actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
		actionBar.init();

		ButtonStateManager.create().bind((Object) phoneView).bind((Object) smsCodeInput.getEditText()).bindButton((View) commitButton);
		TextView phoneInactiveBtn = (TextView) view.findViewById(R.id.btn_phone_inactive);
		phoneInactiveBtn.setOnClickListener(this::onPhoneInactiveClick);
		// The entry for a phone that can no longer be used is shown only when the theme config
		// allows it.
		phoneInactiveBtn.setVisibility(ThemeConfig.ThemeColors.isPhoneInactiveVisible() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Left empty because the commit button is driven by ButtonStateManager, not by this listener.
	 */
	@Override
	public void afterTextChange(Editable s) {

	}

	private void onCommitClick(View v) {
		String smsCode = smsCodeInput.getText();
		// An empty code stops here with a toast, before any request is made or any click is
		// tracked.
		if (TextUtils.isEmpty(smsCode)) {
			showToast("请输入验证码");
			return;
		}
		// The outcome arrives later through onVerifySuccess or onVerifyError. The click is tracked
		// right after the request starts, whatever its result.
		presenter.verifySmsCode(bizInfo.getLoginPhoneInterCode(), bizInfo.getLoginPhone(), this.smsCodeInput.getText());
		Map<String, Object> val = new HashMap<>();
		Map<String, Object> custom = new HashMap<>();
		custom.put("accountId", accountId);
		val.put("custom", custom);
		StatUtil.trackClick("42229325", "c_merchant_6opqtz8l", "b_merchant_asfh307c_mc", val);
	}

	private void onPhoneInactiveClick(View v) {
		// The result of this flow returns through the customer callbacks, which this fragment
		// forwards to customerPresenter.
		this.presenter.startCustomerVerification(null);
		Map<String, Object> val = new HashMap<>();
		Map<String, Object> custom = new HashMap<>();
		custom.put("accountId", accountId);
		val.put("custom", custom);
		StatUtil.trackClick("42229325", "c_merchant_6opqtz8l", "b_merchant_ve91k4a3_mc", val);
	}

	private void setupStepView(StepView stepView) {
		stepView.setAdapter(new StepView.StepAdapter() {
			String[] steps = {"验证手机号", "修改密码"};

			@Override
			public String getStepTitle(int which) {
				// An index past the array yields null rather than throwing. The count returned
				// below matches the two titles.
				return which < steps.length ? steps[which] : null;
			}

			@Override
			public int getStepCount() {
				return 2;
			}
		});
	}

	private void setupCountdown() {
		// This must run after smsCodeInput is assigned in onViewCreated, since the button is
		// attached as the field's right view at the end.
		this.countdownButton = new CountdownButton(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		countdownButton.setLayoutParams(layoutParams);
		countdownButton.setTextColor(ThemeConfig.ThemeColors.getThemeColor());
		countdownButton.setTextSize(14);
		countdownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
		countdownButton.setText(getString(R.string.epassport_retrieve_code));
		countdownButton.setNeedThemeColor(true);
		countdownButton.setOnClickListener(this::onCaptchaClick);
		// When the countdown ends, resetState makes the button usable again so the user can
		// request another code.
		countdownButton.setCompletionListener(this::onCountdownFinished);
		this.smsCodeInput.addRightView(countdownButton);
	}

	private void onCaptchaClick(View view) {
		// Guards against info that has not loaded yet and against an account with no bound phone:
		// a toast is shown and no request is made.
		if (bizInfo == null || TextUtils.isEmpty(bizInfo.getLoginPhone())) {
			showToast("该账号未绑定手机号");
			return;
		}
		// The countdown is not started here but in onSmsCodeSent, so a failed send leaves the
		// button clickable.
		presenter.sendSmsCode(bizInfo.getLoginPhoneInterCode(), bizInfo.getLoginPhone());
	}

	private void onCountdownFinished() {
		this.countdownButton.resetState();
	}

	@Override
	public void onBizInfoLoaded(BizInfoResult bizInfoResult) {
		this.bizInfo = bizInfoResult;
		// phoneView is null if info arrives before the view exists. onViewCreated then applies the
		// stored bizInfo.
		if (this.phoneView != null) {
			this.phoneView.setText(String.format("+%s %s", bizInfo.getLoginPhoneInterCode(), bizInfo.getMaskMobile()));
		}
	}

	@Override
	public void onBizInfoError(Throwable e) {
		// Only a ServerException shows its message. Any other error type is dropped without
		// feedback.
		if (e instanceof ServerException) {
			showToast(((ServerException) e).getErrorMessage());
		}
	}

	@Override
	public void onSmsCodeSent() {
		this.countdownButton.startCountdown();
		// The toast formats the unmasked login phone into the string resource.
		showToast(getString(R.string.epassport_phone_captcha, bizInfo.getLoginPhone()));
	}

	@Override
	public void onSmsCodeError(Throwable e) {
		if (e instanceof ServerException) {
			showToast(((ServerException) e).getErrorMessage());
		}
	}

	@Override
	public void onVerifySuccess() {
		// The country code, phone and entered code are stored on the host activity for the next
		// step to read, before the step advances.
		EPassportModifyForgotPasswordActivity.setVerifyType(getActivity(), bizInfo.getLoginPhoneInterCode());
		EPassportModifyForgotPasswordActivity.setVerifyValue(getActivity(), bizInfo.getLoginPhone());
		EPassportModifyForgotPasswordActivity.setSmsCode(getActivity(), smsCodeInput.getText());
		if (this.listener != null) {
			this.listener.nextStep();
		}
	}

	@Override
	public void onVerifyError(Throwable e) {
		if (e instanceof ServerException) {
			showToast(((ServerException) e).getErrorMessage());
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
	public void onStart() {
		super.onStart();
		Map<String, Object> val = new HashMap<>();
		Map<String, Object> custom = new HashMap<>();
		custom.put("accountId", accountId);
		val.put("custom", custom);
		StatUtil.trackPageStart("42229325","c_merchant_6opqtz8l", val);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unsubscribing pending requests keeps their callbacks from reaching a fragment that is
		// already destroyed.
		this.presenter.clearSubscriptions();
	}

	@Override
	public void showCustomerAccountInfo(CustomerAccountInfo customer) {
		this.customerPresenter.showCustomerAccountInfo(customer);
	}

	@Override
	public void showCustomerAccountInfoError(Throwable e) {
		this.customerPresenter.showCustomerAccountInfoError(e);
	}

	@Override
	public void showAccountMobile(String sendChannel) {
		this.customerPresenter.showAccountMobile(sendChannel);
	}

	@Override
	public void showAccountMobileError(Throwable e) {
		this.customerPresenter.showAccountMobileError(e);
	}

	@Override
	public void showBoundPhone(String tpe) {
		this.customerPresenter.showBoundPhone(tpe);
	}

	@Override
	public void onCustomerFlowFinish() {
		this.customerPresenter.onCustomerFlowFinish();
	}
}
