package com.sankuai.meituan.mtmallbiz.utils;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Ties the agreement line beside a login button to its box: a tap on the line (outside its links)
 * ticks or unticks the box.
 */
public class AgreementUtils {

    public static void bind(CheckBox checkBox, TextView agreementView) {
        agreementView.setOnClickListener(v -> {
            // A link tap leaves the link selected; only toggle for taps outside links.
            if (agreementView.getSelectionStart() == -1 && agreementView.getSelectionEnd() == -1) {
                checkBox.toggle();
            }
        });
    }
}
