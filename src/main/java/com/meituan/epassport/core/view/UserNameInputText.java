/*
 * Account-name field whose popup lists the account names cached by AccountCacheUtils and which can
 * copy a cached password into a sibling TextView. That sibling is named by the passwordTextView
 * attribute and is found by searching up the parent chain on the first global layout. When
 * autoFillPwd is set, the password is filled at that first layout for the current name and again
 * whenever a popup item is selected. The selection listener is added while attributes are read and
 * removed on detach.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.core.view.basis.PopWindowInputText;
import com.meituan.epassport.modules.login.model.AccountSavingInfo;
import com.meituan.epassport.utils.AccountCacheUtils;

import java.util.List;

public class UserNameInputText extends PopWindowInputText {
    private Context context;
    private TextView passwordView;
    /**
     * Holds -1 when the passwordTextView attribute is absent.
     */
    private int passwordViewId;
    private boolean autoFillPwd;
    private OnItemSelectedListener listener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(String text) {
            // Looks up the cached record by the selected text. Nothing is filled when there is no
            // record or no password view.
            AccountSavingInfo savingInfo = AccountCacheUtils.getAccountInfo(context, text);
            if (autoFillPwd && savingInfo != null && passwordView != null) {
                passwordView.setText(savingInfo.getPassword());
            }
        }
    };

    public UserNameInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public UserNameInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        // Reset before reading, so a missing attribute set leaves auto-fill off.
        autoFillPwd = false;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserNameInputText);
            passwordViewId = typedArray.getResourceId(R.styleable.UserNameInputText_passwordTextView, -1);
            autoFillPwd = typedArray.getBoolean(R.styleable.UserNameInputText_autoFillPwd, false);
            typedArray.recycle();
        }
        // The search runs at layout time because the view has no parent yet while its constructor
        // runs, so siblings cannot be reached here.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (passwordViewId != -1) {
                    passwordView = findPasswordView(getParent(), passwordViewId);
                }
                if (autoFillPwd) {
                    AccountSavingInfo savingInfo = AccountCacheUtils.getAccountInfo(context, getText().toString());
                    if (savingInfo != null && passwordView != null) {
                        passwordView.setText(savingInfo.getPassword());
                    }
                }
                // Removing itself means the lookup and auto-fill happen only on the first layout
                // pass.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        addOnItemSelectedListener(listener);
    }


    @Override
    protected void initViews() {
        super.initViews();

        List<String> accounts = AccountCacheUtils.getAccountNames(getContext());
        boolean canBeVisible = accounts != null && !accounts.isEmpty();
        // The dropdown icon is shown only when at least one cached account exists.
        setRightCompoundDrawableVisibility(canBeVisible);
        super.initViews();
        if (canBeVisible) {
            setPopupItems(accounts);
        }
        // Preset text is kept. For example, with cached accounts ["a", "b"] and no preset text,
        // the field starts as "a".
        if (!hasPresetText) {
            if (accounts != null && accounts.size() > 0) {
                setText(accounts.get(0));
            }
        }
    }

    @Override
    protected void loadAccounts() {
        setPopupItems(AccountCacheUtils.getAccountNames(getContext()));
    }

    public void setAutoFillPwd(boolean autoFillPwd) {
        this.autoFillPwd = autoFillPwd;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Paired with the addOnItemSelectedListener call in readAttributes.
        removeOnItemSelectedListener(listener);
    }

    // Walks up the parent chain until a view with the given id is found.
    private TextView findPasswordView(ViewParent parent, @IdRes int passwordId) {
        TextView result = null;
        // findViewById searches each ancestor's whole subtree. The search stops at the first match
        // and returns null if that match is not a TextView; it also returns null once the parent
        // is not a ViewGroup.
        if (parent instanceof ViewGroup) {
            View view = ((ViewGroup) parent).findViewById(passwordId);
            if (view != null) {
                if (view instanceof TextView) {
                    result = (TextView) view;
                }
            } else {
                result = findPasswordView(parent.getParent(), passwordId);
            }
        }
        return result;
    }
}
