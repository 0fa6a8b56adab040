/*
 * UserNameInputText variant that binds its popup to a different item layout and opens the popup
 * when refreshed.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.util.AttributeSet;

import com.meituan.epassport.R;

public class PrettyUserNameInputText extends UserNameInputText {

    public PrettyUserNameInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrettyUserNameInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void setupPopupAdapter() {
        popupWindow.setup(this, popupItems, R.layout.epassport_poplist_item);
    }

    @Override
    protected void onRefresh() {
        showPopupIfNeeded();
    }

    @Override
    protected void showPopupIfNeeded() {
        // The popup opens only when there are items and it is not already showing, so repeated
        // refreshes do not reopen it.
        if (hasPopupItems() && !isPopupShowing()) {
            popupWindow.show(true);
        }
    }
}
