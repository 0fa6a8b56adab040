/*
 * Runs a deprecated, abstract phone sign-up screen: the user picks a country code from a popup
 * list, enters a phone number, asks for an SMS code, types that code and a password, and submits.
 * onCreate finds the views, gets a presenter from the overridable createPresenter, sets the click
 * listeners, then binds keyboard tracking, in that order because the listeners and the helper use
 * the found views. The presenter reports back through the SignUpView callbacks: countdownMsgCode
 * starts the SMS countdown, signUpSuccess caches the user before onSuccess, and failures reach
 * onFailure. Subclasses decide what happens on success, on failure and on taps of the policy and
 * privacy links.
 */
package com.meituan.epassport.component.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.base.ApiHolder;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.constants.CountryCodes;
import com.meituan.epassport.core.extra.InputLengthLimiter;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.PrettyPasswordInputText;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.signup.SignUpContract;
import com.meituan.epassport.modules.signup.presenter.SignUpPresenter;
import com.meituan.epassport.network.errorhanding.ErrorHandler;
import com.meituan.epassport.theme.ThemeManager;
import com.meituan.epassport.track.AnalyticsTracker;
import com.meituan.epassport.utils.AccountCacheUtils;
import com.meituan.epassport.utils.KeyboardVisibilityHelper;
import com.meituan.epassport.widgets.popupListWindow.PopupListItem;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindow;

import java.util.Arrays;
import java.util.List;

@Deprecated
public abstract class AbsPrettyRegisterActivity extends BaseActivity
        implements SignUpContract.SignUpView, KeyboardVisibilityHelper.KeyboardVisibilityListener {
    /**
     * Set once in onCreate from createPresenter; the click listeners read it only when tapped.
     */
    private SignUpContract.SignUpPresenterContract signUpPresenter;

    private TextView registerText;
    private TextView registerHint;

    private EditText smsCode;
    private PrettyPasswordInputText password;
    private EditText phoneNumber;

    private CountdownButton countdownButton;
    private ImageView imageBack;
    private TextView countryCode;
    private Button registerButton;

    private ImageView imageArrow;
    /**
     * Holds the country code list; its selected item supplies the text shown in countryCode.
     */
    private PopupListWindow popupListWindowManager;
    private ViewGroup registerParent, registerCountryGroup;
    private TextView protocolHint;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first, since initViewAction sets listeners on the views that initView
        // finds.
        initView();
        signUpPresenter = createPresenter();
        initViewAction();
        initKeyboardAction();
    }

    private void initView() {
        // Requested before setContentView, because a window feature must be set before content is
        // added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_pretty_activity_signup);
        registerText = findViewById(R.id.register_text_hint);
        registerHint = findViewById(R.id.register_small_text_hint);
        smsCode = findViewById(R.id.sms_code);
        password = findViewById(R.id.password);
        phoneNumber = findViewById(R.id.register_phone_input);
        countdownButton = findViewById(R.id.button_getCode);
        imageBack = findViewById(R.id.register_toolbar_back);
        countryCode = findViewById(R.id.register_country_code);
        registerButton = findViewById(R.id.account_controller_btn);

        imageArrow = findViewById(R.id.inter_code_arrow);

        registerParent = findViewById(R.id.mobile_container);
        registerCountryGroup = findViewById(R.id.inter_code_container);
        protocolHint = findViewById(R.id.protocol_confirm);
        int resourceId = ThemeManager.config.getBackIcon();
        // A back icon resource of 0 means the theme gives none, so the layout's own image stays.
        if (resourceId != 0) {
            imageBack.setImageResource(resourceId);
        }
        initPopupWindow();
        initProtocolHint();
        // Passwords are capped at 16 characters, whatever country code is chosen.
        InputLengthLimiter.setMaxLength(password, 16);
    }

    private void initViewAction() {
        // When the countdown ends the button is reset so a new code can be requested.
        countdownButton.setCompletionListener(() -> countdownButton.resetButton());
        countdownButton.setOnClickListener((view -> {
            String phone = phoneNumber.getText().toString();
            if (phoneNumberEnabled()) {
                // Nothing is sent unless the phone field passes ViewUtils.isValidInput; the first
                // character of the shown country code is dropped before sending.
                signUpPresenter.sendSmsCode(phone, countryCode.getText().toString().substring(1));
            }
        }));
        registerButton.setOnClickListener((view) -> {
            String p = phoneNumber.getText().toString();
            String c = smsCode.getText().toString();
            String psw = password.getText().toString();
            String code = countryCode.getText().toString();

            // isEmpty returns true only when all four values are non-null and non-empty, so this
            // branch runs only when every field is filled; for ("a", "", "b", "c") it returns
            // false and the tap does nothing.
            if (isEmpty(p, c, psw, code)) {
                // These tracking ids are fixed strings shared with the page view, page disappear
                // and back tap events.
                AnalyticsTracker.trackClick("40629386", "c_ixt46yhz", "b_ldu4k6qk");
                // The country code loses its first character, as in sendSmsCode, and goes ahead of
                // phone, SMS code and password.
                signUpPresenter.signUp(code.substring(1), p, c, psw);
            }
        });

        imageBack.setOnClickListener((v) -> {
            AnalyticsTracker.trackClick("40629386", "c_ixt46yhz", "b_d4hfacso");
            AbsPrettyRegisterActivity.this.finish();
        });

        // The popup is only opened here; a choice reaches countryCode through the listener set in
        // initPopupWindow.
        registerCountryGroup.setOnClickListener((v) -> popupListWindowManager.show(true));
    }

    private void initProtocolHint() {
        String str = getResources().getString(R.string.epassport_pretty_protocol_hint);
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(str);

        ClickableSpan policy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AbsPrettyRegisterActivity.this.onPolicyClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Removes the default link underline and shadow; the colour comes from the
                // theme-coloured ForegroundColorSpans set below.
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AbsPrettyRegisterActivity.this.onPrivacyClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // The ranges 7 to 15 and 16 to 22 are fixed character positions in the
        // epassport_pretty_protocol_hint string, so that text must keep the two link phrases at
        // exactly those places or the wrong characters become links.
        spannableString.setSpan(policy, 7, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(privacy, 16, 22, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        int color = ContextCompat.getColor(this, ThemeManager.config.getThemeColor());
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        // Each range needs its own span object, because setting one span object a second time
        // moves it instead of adding it.
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(color);
        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(getResources().getColor(android.R.color.transparent));
        spannableString.setSpan(backgroundColorSpan, 7, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(foregroundColorSpan, 7, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(foregroundColorSpan1, 16, 22, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        protocolHint.setText(spannableString);
        // LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
        // highlight keeps a tapped link from being shaded.
        protocolHint.setMovementMethod(LinkMovementMethod.getInstance());
        protocolHint.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    private void initPopupWindow() {
        //向PopupListWindowManager传递数据填充弹窗
        popupListWindowManager = new PopupListWindow(this);
        List<PopupListItem.PopupItem> popupItems =
                PopupListItem.createItems(Arrays.asList(CountryCodes.COUNTRY_LIST), false);
        popupListWindowManager.setListener(new PopupListWindow.Listener() {
            @Override
            public void onShow() {
                // The arrow points up while the list is open and down again once it closes.
                imageArrow.setImageResource(R.drawable.epassport_ic_arrow_up);
            }

            @Override
            public void onItemSelected(PopupListItem.PopupItem item) {
                if (item != null) {
                    // A null item is ignored and the code stays as it was; otherwise the item text
                    // goes through CountryCodes.toCodeNumber.
                    countryCode.setText(AbsPrettyRegisterActivity.this.toNumber(item.getText()));
                }
            }

            @Override
            public void onDismiss() {
                imageArrow.setImageResource(R.drawable.epassport_ic_arrow_down);
            }
        });
        popupListWindowManager.setup(registerParent, popupItems, R.layout.epassport_poplist_item);
        // Must follow setup, because the first country code shown is read from the popup's
        // selected item.
        countryCode.setText(AbsPrettyRegisterActivity.this.toNumber(popupListWindowManager.getSelectedText()));
    }

    private void initKeyboardAction() {
        KeyboardVisibilityHelper keyboardVisibilityHelper = new KeyboardVisibilityHelper();
        // The helper reports keyboard changes to onVisibilityChanged on this activity.
        keyboardVisibilityHelper.bind(this);
        keyboardVisibilityHelper.setListener(this);
    }

    /**
     * Subclasses may override this to supply another presenter; it runs before any listener is
     * set.
     */
    protected SignUpContract.SignUpPresenterContract createPresenter() {
        return new SignUpPresenter(this, ApiHolder.getApi());
    }

    @Override
    public void countdownMsgCode() {
        countdownButton.startCountdown();
        // Focus moves to the SMS field only if it lacks it, so the code can be typed at once.
        if (smsCode != null && !smsCode.isFocused()) {
            smsCode.requestFocus();
        }
    }

    @Override
    public void showNextPager() {

    }

    @Override
    public void signUpSuccess(User user) {
        // The user is cached before onSuccess, so a subclass can already read it from
        // AccountCacheUtils there.
        AccountCacheUtils.saveUser(this, user);
        onSuccess(user);
    }

    /**
     * 注册成功以后的回调
     *
     * @param user 用户信息
     */
    protected abstract void onSuccess(User user);

    @Override
    public void signUpFailure(Throwable throwable) {
        onFailure(throwable);
    }

    /**
     * 注册失败回调
     *
     * @param throwable 异常
     */
    protected abstract void onFailure(Throwable throwable);

    /**
     * 协议点击回调
     */
    protected abstract void onPolicyClick();

    /**
     * 隐私政策点击回调
     */
    protected abstract void onPrivacyClick();

    private boolean phoneNumberEnabled() {
        return ViewUtils.isValidInput(phoneNumber);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Both header texts hide while the keyboard is open and come back once it closes.
        registerHint.setVisibility(visible ? View.GONE : View.VISIBLE);
        registerText.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns false at the first null or empty value and true only if there is none, so an empty
     * argument list gives true.
     */
    private boolean isEmpty(String... values) {
        for (String value : values) {
            if (value == null || TextUtils.isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void handleThrowable(Throwable e) {
        // Errors the presenter hands here go to the shared ErrorHandler, not to onFailure.
        ErrorHandler.handle(this, e);
    }

    private String toNumber(String s) {
        return CountryCodes.toCodeNumber(s);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each page view logged here is paired with a disappear event in onStop under the same
        // ids.
        AnalyticsTracker.trackPageView("40629386", "c_ixt46yhz");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.trackPageDisappear("40629386", "c_ixt46yhz");
    }
}
