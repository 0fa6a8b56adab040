/*
 * Extends the EPassport sign-up screen with a privacy line. After the parent builds its view, the
 * privacy text is rebuilt with two orange link spans and given the shared LinkClickMovementMethod.
 * The privacy check box then enables or disables the submit button. instance sets the title, small
 * title and login flag through the parent's setters.
 */
package com.sankuai.meituan.mtmallbiz.account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.utils.ActivityUtils2;

/**
 * 注册的Fragment
 */
@Keep
public class SignUpFragment extends com.meituan.epassport.libcore.modules.signup.EPassportSignUpFragment {
    TextView mPrivacyView;
    CheckBox mCheckBox;
    TextView mSignUpView;

    public static SignUpFragment instance(String title, String smallTitle, boolean showLogin) {
        SignUpFragment signUpFragment = new SignUpFragment();
        signUpFragment.setShowLogin(showLogin);
        signUpFragment.setTitleName(title);
        signUpFragment.setSmallTitleName(smallTitle);
        return signUpFragment;
    }

    /**
     * Adds nothing; the parent's layout supplies the privacy text, check box and submit button
     * that onViewCreated looks up.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPrivacyView = view.findViewById(R.id.tv_privacy_check_text);
        mCheckBox = view.findViewById(R.id.cb_privacy_check);
        mSignUpView = view.findViewById(R.id.user_register_button_submit);
        // Needs the parent layout to contain these three ids; the privacy text already in the
        // layout is the source for the spans.
        setPrivacyView(mCheckBox, mPrivacyView, mPrivacyView.getText().toString());
        // Until the box first changes, the button keeps whatever enabled state the layout gave it.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkView, boolean checkState) {
                mSignUpView.setEnabled(checkState);
            }
        });
    }

    private void setPrivacyView(CheckBox checkBox, TextView privacyView, String privacyText) {
        // Nothing changes when a view is missing or the text is empty, which leaves the plain
        // layout text.
        if (checkBox == null ||
                privacyView == null ||
                TextUtils.isEmpty(privacyText)) {
            return;
        }
        privacyView.setText(convertPrivacyText(privacyText));
        privacyView.setMovementMethod(LinkClickMovementMethod.getInstance(getActivity()));
        privacyView.setSingleLine(false);
        privacyView.setMaxLines(2);
        privacyView.setPadding(0, 0, ActivityUtils2.dp2px(getContext(), 20f), 0);
    }

    private SpannableStringBuilder convertPrivacyText(@NonNull String privacyText) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Spaces are removed before the spans are placed, so the offsets below count characters of
        // the space-free text.
        ssb.append(privacyText.replaceAll(" ", ""));

        URLSpan serverURLSpan = new URLSpan(getString(R.string.agreement_url));
        URLSpan policyURLSpan = new URLSpan(getString(R.string.policy_url));
        // Characters 7 to 16 carry the agreement URL and 18 to 21 the policy URL, end exclusive.
        // The text must have at least 22 characters after space removal, or setSpan throws.
        ssb.setSpan(serverURLSpan, 7, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(policyURLSpan, 18, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置字体颜色
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8000")), 7, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8000")), 18, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
