/*
 * Routes each general IM message to a renderer chosen by the message's integer type, so the chat
 * view can build and fill a view for it. init fills the type-to-renderer map and must run before
 * any renderer can be found; before that, and after release empties the map, every message falls
 * back to the unknown-message renderer. getViewType turns any type without a renderer into -1, and
 * createView and bindView look that value up, so it reaches the fallback. Types 15 and
 * MessageConstants.CUSTOM_VIEW_TYPE share the product card renderer, and 40 uses the order card
 * renderer.
 */
package com.sankuai.meituan.mtmallbiz.im.message;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.imui.common.view.LinkTextView;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.IGeneralMsgAdapter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MTMBizGeneralMsgAdapter implements IGeneralMsgAdapter {
    /**
     * Starts with the three types that init registers; init then replaces it with the renderer
     * map's live key set, so later changes to the map show through it.
     */
    public static Set<Integer> viewTypes = new HashSet<>(Arrays.asList(
            15,
            MessageConstants.CUSTOM_VIEW_TYPE,
            40));

    /**
     * Keyed by message type; filled only by init and emptied by release.
     */
    private Map<Integer, MessageViewRenderer> renderers = new HashMap<>();
    /**
     * Kept outside the map, so it survives release and still serves every lookup that misses.
     */
    private MessageViewRenderer unknownRenderer = new UnknownMsgRenderer();

    @NonNull
    @Override
    public View createView(Context context, UIMessage<GeneralMessage> imMsgItem, ViewGroup container) {
        int viewType = getViewType(imMsgItem.getMessage());
        Log.d("MTMBizGeneralMsgAdapter", "createView: " + viewType);
        // A miss here, such as the -1 that getViewType returns for unregistered types, goes to the
        // fallback renderer.
        if (renderers.get(viewType) == null) {
            Log.d("MTMBizGeneralMsgAdapter", "createView: mUnKnownMsgView");
            return unknownRenderer.createView(context, imMsgItem, container);
        } else {
            return renderers.get(viewType).createView(context, imMsgItem, container);
        }
    }

    @Override
    public void bindView(View viewHolder, UIMessage<GeneralMessage> imMsgItem) {
        int viewType = getViewType(imMsgItem.getMessage());
        Log.d("MTMBizGeneralMsgAdapter", "bindView: " + viewType);
        // Must choose the same renderer as createView did, because each renderer casts the view's
        // tag to its own holder class.
        if (renderers.get(viewType) == null) {
            Log.d("MTMBizGeneralMsgAdapter", "bindView: mUnKnownMsgView");
            unknownRenderer.bindView(viewHolder, imMsgItem);
        } else {
            renderers.get(viewType).bindView(viewHolder, imMsgItem);
        }
    }

    @NonNull
    @Override
    public Set<Integer> getViewTypes() {
        Log.d("MTMBizGeneralMsgAdapter", "getViewTypes: " + renderers.keySet().size());
        // Returns the HashMap's key set view, not a copy, so it follows later init and release
        // calls.
        return renderers.keySet();
    }


    @Override
    public int getViewType(GeneralMessage chatMsg) {
        // Example: after init, a type 40 message yields 40 and a type 7 message yields -1.
        int t = chatMsg.getType();
        Log.d("MTMBizGeneralMsgAdapter", "getViewType: " + t);
        if (!renderers.containsKey(t)) {
            Log.d("MTMBizGeneralMsgAdapter", "getViewType: return UNKNOWN");
            return -1;
        }
        return t;
    }

    @Override
    public void init(Context context) {
        // Clearing first means a repeated init doesn't keep renderers from an earlier call.
        renderers.clear();
        renderers.put(15, new ProductCardRenderer());
        renderers.put(MessageConstants.CUSTOM_VIEW_TYPE, new ProductCardRenderer());
        renderers.put(40, new OrderCardRenderer());
        viewTypes = renderers.keySet();
    }

    @Override
    public void release() {
        // Every registered renderer gets its release call before the map is emptied; after this,
        // all lookups miss and use the fallback.
        for (Map.Entry<Integer, MessageViewRenderer> renderer: renderers.entrySet()) {
            renderer.getValue().release();
        }
        renderers.clear();
    }



    /**
     * Shown for types without a renderer, with the message's summary as text.
     */
    private static class UnknownMsgRenderer implements MessageViewRenderer {

        static class UnknownMsgHolder {
            LinkTextView textView;
        }

        @Override
        public View createView(Context context, UIMessage<GeneralMessage> imMsgItem, ViewGroup container) {
            // The holder goes into the view's tag so bindView can reach the text view without
            // another lookup.
            View view = LayoutInflater.from(context).inflate(R.layout.mtm_im_custom_unknown_msg_view, container);
            UnknownMsgHolder holder = new UnknownMsgHolder();
            holder.textView = (LinkTextView) (view.findViewById(R.id.mtm_im_unknown_txt_msg));
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View viewHolder, UIMessage<GeneralMessage> imMsgItem) {
            ((UnknownMsgHolder)viewHolder.getTag()).textView
                    .setText(getUnknownText(viewHolder.getContext(), imMsgItem));
        }

        /**
         * TextUtils.isEmpty treats a null and an empty summary alike, so both get the string
         * resource tip.
         */
        private String getUnknownText(Context context, UIMessage<GeneralMessage> imMsgItem) {
            String t;
            if (!TextUtils.isEmpty(imMsgItem.getMessage().getSummary())) {
                t = imMsgItem.getMessage().getSummary();
            } else {
                t = context.getString(R.string.xm_sdk_msg_unknown_tips);
            }
            return t;
        }

        @Override
        public void release() {
        }
    }

}
