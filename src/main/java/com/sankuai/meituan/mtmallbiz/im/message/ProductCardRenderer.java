/*
 * Renders product card messages. createView inflates the product card layout and keeps picture,
 * title, price tag and price views in a holder set as the view's tag; bindView parses the payload
 * into ProductMessageData and fills them. A tap opens the product detail page built from the
 * product id and shop id and started through the router. The adapter uses this renderer for two
 * message types.
 */
package com.sankuai.meituan.mtmallbiz.im.message;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.im.model.ProductMessageData;
import com.sankuai.meituan.mtmallbiz.im.util.ChatImageDefaults;
import com.sankuai.meituan.mtmallbiz.im.util.MsgDataUtil;
import com.sankuai.meituan.mtmallbiz.utils.UrlUtils;
import com.sankuai.waimai.router.Router;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.imui.session.entity.UIMessage;

public class ProductCardRenderer implements MessageViewRenderer {

    static class ProductCardHolder {
        ImageView pictureView;
        TextView titleView;
        View priceTagView;
        TextView priceView;
    }

    @Override
    public View createView(Context context, UIMessage<GeneralMessage> imMsgItem, ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.mtm_im_custom_message_merch_card, container);
        ProductCardHolder holder = new ProductCardHolder();
        holder.pictureView = (ImageView) (view.findViewById(R.id.mtm_im_merch_card_picture));
        holder.titleView = (TextView) (view.findViewById(R.id.mtm_im_merch_card_title));
        holder.priceTagView = view.findViewById(R.id.mtm_im_merch_card_pricetag);
        holder.priceView = (TextView) (view.findViewById(R.id.mtm_im_merch_card_price));
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, UIMessage<GeneralMessage> imMsgItem) {
        Context context = view.getContext();
        // Null when the message has no data or the JSON fails to parse.
        ProductMessageData mData = MsgDataUtil.parseMsgData(imMsgItem.getMessage(), ProductMessageData.class);
        // When the payload cannot be parsed, the view is cleared, including any click
        // listener set on it earlier.
        if (mData == null) {
            view.setOnClickListener(null);
            ProductCardHolder emptyHolder = (ProductCardHolder) (view.getTag());
            emptyHolder.pictureView.setImageDrawable(null);
            emptyHolder.titleView.setText(null);
            emptyHolder.priceView.setText(null);
            return;
        }
        // Replaced on every bind so a reused view opens the product from the current message.
        view.setOnClickListener((v) -> ProductCardRenderer.openProductDetail(mData, view, v));
        // Serializes the whole payload only for the debug log.
        Log.d("ProductMsgView", "bindView: " + new Gson().toJson(mData));

        ProductCardHolder holder = (ProductCardHolder) (view.getTag());
        ChatImageDefaults.defaultImageHolder().with(context).load(mData.pic).into(holder.pictureView);
        holder.titleView.setText(mData.productName);
        // A null price is shown as empty text.
        holder.priceView.setText(mData.price == null ? "" : mData.price);
    }

    private static void openProductDetail(ProductMessageData mData, View view, View v) {
        // poiId is turned into text with String.valueOf, and the detail URL is converted to a
        // router URL before it is started.
        String url = UrlUtils.buildCommodityDetailUrl(mData.productId, String.valueOf(mData.poiId));
        Router.startUri(view.getContext(), UrlUtils.toRouterUrl(url));
    }

    @Override
    public void release() {

    }

}
