/*
 * Renders order card messages. createView inflates the order card layout and keeps its five child
 * views in a holder stored as the view's tag; bindView parses the message's JSON payload into
 * OrderMessageData and fills those views. A tap on a bound card opens the order detail page
 * through the router using the order id. bindView relies on createView having run on the same
 * view, since it reads the holder back from the tag.
 */
package com.sankuai.meituan.mtmallbiz.im.message;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.im.model.OrderMessageData;
import com.sankuai.meituan.mtmallbiz.im.util.ChatImageDefaults;
import com.sankuai.meituan.mtmallbiz.im.util.MsgDataUtil;
import com.sankuai.waimai.router.Router;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.imui.session.entity.UIMessage;

public class OrderCardRenderer implements MessageViewRenderer {

    /**
     * Caches the child views so each bind skips findViewById.
     */
    static class OrderCardHolder {
        ImageView pictureView;
        TextView titleView;
        TextView subtitleView;
        TextView serialNumView;
        TextView dateTimeView;
    }

    @Override
    public View createView(Context context, UIMessage<GeneralMessage> imMsgItem, ViewGroup container) {
        Log.d("OrderMsgView", "createView");
        View view = LayoutInflater.from(context).inflate(R.layout.mtm_im_custom_message_order_card, container);
        OrderCardHolder holder = new OrderCardHolder();
        holder.pictureView = (ImageView) (view.findViewById(R.id.mtm_im_order_card_picture));
        holder.titleView = (TextView) (view.findViewById(R.id.mtm_im_order_card_title));
        holder.subtitleView = (TextView) (view.findViewById(R.id.mtm_im_order_card_subtitle));
        holder.serialNumView = (TextView) (view.findViewById(R.id.mtm_im_order_card_serial_num));
        holder.dateTimeView = (TextView) (view.findViewById(R.id.mtm_im_order_card_datetime));
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, UIMessage<GeneralMessage> imMsgItem) {
        Log.d("OrderMsgView", "bindView");
        Context context = view.getContext();
        // Null when the message carries no data or its JSON fails to parse.
        OrderMessageData orderData = MsgDataUtil.parseMsgData(imMsgItem.getMessage(), OrderMessageData.class);
        // When the payload cannot be parsed, the view is cleared, including any click
        // listener set on it earlier.
        if (orderData == null) {
            view.setOnClickListener(null);
            OrderCardHolder emptyHolder = (OrderCardHolder) (view.getTag());
            emptyHolder.pictureView.setImageDrawable(null);
            emptyHolder.titleView.setText(null);
            emptyHolder.subtitleView.setText(null);
            emptyHolder.serialNumView.setText(null);
            emptyHolder.dateTimeView.setText(null);
            return;
        }
        // Set again on every bind so a reused view opens the order from the current message, not
        // one bound earlier.
        view.setOnClickListener((v) -> OrderCardRenderer.openOrderDetail(context, orderData,v));

        OrderCardHolder holder = (OrderCardHolder) (view.getTag());
        // The chat placeholder image shows while the picture loads.
        ChatImageDefaults.defaultImageHolder().with(context).load(orderData.pic).into(holder.pictureView);
        holder.titleView.setText(orderData.productName);
        // Count and price are passed as format arguments to the string resource.
        holder.subtitleView.setText(context.getString(R.string.im_order_msg_product_info_text, orderData.count, orderData.price));
        holder.serialNumView.setText(context.getString(R.string.im_order_msg_order_id_text, orderData.orderId));
        // The time is in seconds; formatTime gives an empty string for zero or negative values.
        holder.dateTimeView.setText(MsgDataUtil.formatTime(orderData.time));
    }

    private static void openOrderDetail(Context context, OrderMessageData orderData, View v) {
        // The order id is the only part of the route that changes per message.
        String url = "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/mtf?mtf_page=order_detail_page&orderNo=" + orderData.orderId;
        Router.startUri(context, url);
    }

    /**
     * Nothing to free; the adapter still calls this on release.
     */
    @Override
    public void release() {

    }

}
