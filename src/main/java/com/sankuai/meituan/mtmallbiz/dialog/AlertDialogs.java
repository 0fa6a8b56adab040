/*
 * Collects alert settings into one AlertParams through chained Builder setters. On show, it hands
 * them to a new CommonAlertDialog that lays them out. The setters only store values; the dialog
 * reads the params when it is created during show.
 */
package com.sankuai.meituan.mtmallbiz.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.sankuai.meituan.mtmallbiz.dialog.DialogDefinitions.AlertParams;
import com.sankuai.meituan.mtmallbiz.dialog.DialogDefinitions.SlotView;
import com.sankuai.meituan.mtmallbiz.dialog.DialogDefinitions.ViewSlot;

/**
 * Alert弹窗，弹窗属性：
 * 1.可设置标题内容等信息
 * 2.底部最多可设置三个按钮
 * 3.各个区域都可定制view（customView）
 * 4.属性设置通过构造者模式完成
 */
public class AlertDialogs {


    public static Builder create(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private AlertParams params;

        public Builder(Context context) {
            this.params = new AlertParams(context);
        }

        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        /**
         * A topMargin of zero or less places the view in the slot above the title. A positive
         * value places it above the dialog card, which moves down by that margin. A second call
         * replaces the first view.
         */
        public Builder setTopView(View view, int topMargin) {
            SlotView slotView = SlotView.create(view, topMargin);
            params.customViews.put(ViewSlot.TITLE_TOP, slotView);
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.neutralText = text;
            params.neutralListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.negativeText = text;
            params.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        /**
         * Each call builds a new dialog that reads this same params object, so setters called
         * after one show affect only later shows.
         */
        public void show() {
            CommonAlertDialog dialog = new CommonAlertDialog(params.context);
            dialog.setParams(params);
            dialog.setCancelable(params.cancelable);
            // Outside taps cancel the dialog only when it is cancelable, which AlertParams makes
            // the default.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.cancelListener);
            dialog.setOnDismissListener(params.dismissListener);
            dialog.show();
        }
    }


}
