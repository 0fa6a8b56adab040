// Stand-in for the IM SDK's chat screen (outside code, not served by any registry): title bar, optional banner,
// a plain message list and the send panel, with the hooks the app overrides. It shows the session's history,
// sends what is typed and adds the messages that arrive for the session.
package com.sankuai.xm.imui.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.n;
import com.sankuai.xm.im.message.bean.q;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.common.adapter.IBannerAdapter;
import com.sankuai.xm.imui.common.panel.SendPanel;
import com.sankuai.xm.imui.common.panel.adapter.DefaultSendPanelAdapter;
import com.sankuai.xm.imui.common.panel.adapter.ISendPanelAdapter;
import com.sankuai.xm.imui.common.panel.plugin.InputEditorPlugin;
import com.sankuai.xm.imui.common.view.LinkTextView;
import com.sankuai.xm.imui.common.view.titlebar.DefaultTitleBarAdapter;
import com.sankuai.xm.imui.common.view.titlebar.TitleBarAdapter;
import com.sankuai.xm.imui.d;
import com.sankuai.xm.imui.session.c.b;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.MsgViewType;
import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;
import com.sankuai.xm.imui.session.view.adapter.IGeneralMsgAdapter;
import com.sankuai.xm.imui.session.view.adapter.IMsgViewAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.CommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.MsgViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionFragment extends Fragment {
    private SessionId session;
    private SendPanel sendPanel;
    private RecyclerView listView;
    private final MessageAdapter adapter = new MessageAdapter();
    private IBannerAdapter bannerAdapter;
    private IMsgViewAdapter msgViewAdapter;
    private ICommonAdapter commonAdapter;
    private final Map<Integer, IExtraAdapter> extraAdapters = new HashMap<>();
    private final IMClient.i receiveListener = (messages, isOffline) -> onReceive(messages);

    /** Title bar of the screen. */
    public TitleBarAdapter a() {
        return new DefaultTitleBarAdapter();
    }

    /** Banner of the screen, or null. */
    public IBannerAdapter b() {
        return null;
    }

    public ISendPanelAdapter d() {
        return new DefaultSendPanelAdapter();
    }

    public IMsgViewAdapter f() {
        return new MsgViewAdapter();
    }

    /** Called before a message goes out; true keeps it from being sent. */
    public boolean a(com.sankuai.xm.imui.session.entity.b message) {
        return false;
    }

    /** The send panel plugin of the class, or null. */
    public <T> T a(Class<T> pluginClass) {
        return sendPanel == null ? null : sendPanel.findPlugin(pluginClass);
    }

    public SendPanel i() {
        return sendPanel;
    }

    /** Shows or hides the send panel. */
    public void a(boolean enabled) {
        sendPanel.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** Sets up the send panel once the screen's views exist: the session's draft goes back into the input box. */
    protected void e() {
        InputEditorPlugin editor = sendPanel.getInputEditorPlugin();
        CharSequence draft = com.sankuai.xm.ui.a_2.a().a(com.sankuai.xm.ui.service.a_2.class).get(session);
        if (editor != null && draft != null) {
            editor.getEditText().setText(draft);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        session = d.a().g();
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(245, 245, 245));
        FrameLayout titleContainer = new FrameLayout(context);
        root.addView(titleContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TitleBarAdapter titleBar = a();
        titleBar.onAttach(getActivity());
        titleBar.createView(context, titleContainer);

        FrameLayout body = new FrameLayout(context);
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        msgViewAdapter = f();
        commonAdapter = msgViewAdapter.getCommonAdapter();
        if (commonAdapter instanceof CommonAdapter) {
            ((CommonAdapter) commonAdapter).attach(getActivity());
        }
        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);
        body.addView(listView);
        bannerAdapter = b();
        View banner = bannerAdapter == null ? null : bannerAdapter.onCreateView(inflater, body);
        if (banner != null) {
            if (bannerAdapter.isOverlay()) {
                body.addView(banner);
            } else {
                root.addView(banner, 1);
            }
        }
        sendPanel = (SendPanel) d().createView(context, root);
        sendPanel.setFragment(this);
        root.addView(sendPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        e();
        for (n message : IMClient.a().getMessages(session)) {
            adapter.items.add(new UIMessage<>(message));
        }
        adapter.notifyDataSetChanged();
        scrollToEnd();
        IMClient.a().a(session.getChannel(), receiveListener);
        IMClient.a().markRead(session);
    }

    @Override
    public void onDestroyView() {
        IMClient.a().b(session.getChannel(), receiveListener);
        InputEditorPlugin editor = sendPanel.getInputEditorPlugin();
        if (editor != null) {
            com.sankuai.xm.ui.a_2.a().a(com.sankuai.xm.ui.service.a_2.class).save(session, editor.getEditText().getText());
        }
        if (bannerAdapter != null) {
            bannerAdapter.onDestroy();
        }
        for (IExtraAdapter extra : extraAdapters.values()) {
            if (extra instanceof IGeneralMsgAdapter) {
                ((IGeneralMsgAdapter) extra).release();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && (requestCode == 3 || requestCode == 4)) {
            sendMessage(new q(requestCode, data.getData().toString()));
        }
    }

    public void sendMessage(n message) {
        IMClient.a().prepare(message, session);
        UIMessage<n> item = new UIMessage<>(message);
        if (a(item)) {
            return;
        }
        List<b> listeners = com.sankuai.xm.imui.a.d.a().get(session.g());
        for (b listener : listeners) {
            if (listener.a(message)) {
                return;
            }
        }
        adapter.items.add(item);
        adapter.notifyItemInserted(adapter.items.size() - 1);
        scrollToEnd();
        IMClient.a().sendMessage(message, new Callback<n>() {
            @Override
            public void onSuccess(n sent) {
                for (b listener : listeners) {
                    if (sent instanceof q) {
                        listener.a((q) sent, 1.0, 0);
                    }
                    listener.b(sent);
                    listener.b(sent, sent.getMsgStatus());
                }
                adapter.notifyItemChanged(adapter.items.indexOf(item));
            }

            @Override
            public void onFailure(int code, String reason) {
                for (b listener : listeners) {
                    listener.a(message, code);
                    listener.b(message, IMMessage.STATUS_FAIL);
                }
                adapter.notifyItemChanged(adapter.items.indexOf(item));
            }
        });
    }

    private void onReceive(List<n> messages) {
        boolean added = false;
        for (n message : messages) {
            if (SessionId.a(message).equals(session)) {
                adapter.items.add(new UIMessage<>(message));
                added = true;
            }
        }
        if (added) {
            adapter.notifyDataSetChanged();
            scrollToEnd();
            IMClient.a().markRead(session);
        }
    }

    private void scrollToEnd() {
        if (adapter.items.size() > 0) {
            listView.scrollToPosition(adapter.items.size() - 1);
        }
    }

    private IExtraAdapter extraAdapter(int viewType) {
        if (!extraAdapters.containsKey(viewType)) {
            IExtraAdapter extra = msgViewAdapter.getExtraAdapter(viewType);
            if (extra instanceof IGeneralMsgAdapter) {
                ((IGeneralMsgAdapter) extra).init(getContext());
            }
            extraAdapters.put(viewType, extra);
        }
        return extraAdapters.get(viewType);
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final LinearLayout row;
        final TextView time;
        final TextView nickname;
        final FrameLayout bubble;
        View content;
        int contentType = Integer.MIN_VALUE;

        Holder(LinearLayout row, TextView time, TextView nickname, FrameLayout bubble) {
            super(row);
            this.row = row;
            this.time = time;
            this.nickname = nickname;
            this.bubble = bubble;
        }
    }

    private class MessageAdapter extends RecyclerView.Adapter<Holder> {
        final List<UIMessage<n>> items = new ArrayList<>();

        @Override
        public int getItemViewType(int position) {
            return MsgViewType.a(items.get(position).a());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView time = new TextView(context);
            time.setTextColor(Color.GRAY);
            time.setTextSize(11);
            time.setGravity(Gravity.CENTER);
            TextView nickname = new TextView(context);
            nickname.setTextColor(Color.GRAY);
            nickname.setTextSize(12);
            FrameLayout bubble = new FrameLayout(context);
            row.addView(time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.addView(nickname);
            row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(row, time, nickname, bubble);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            UIMessage<n> item = items.get(position);
            n message = item.a();
            Context context = holder.row.getContext();
            long stamp = message.getSts() > 0 ? message.getSts() : message.getCts();
            holder.time.setVisibility(SessionParams.a(context).isShowTime() ? View.VISIBLE : View.GONE);
            holder.time.setText(DateFormat.format("MM-dd HH:mm", stamp));
            holder.row.setGravity(item.g() == 2 ? Gravity.END : Gravity.START);
            holder.nickname.setText(message.getFromName());
            holder.nickname.setVisibility(commonAdapter.getNickNameVisibility(item));
            int background = commonAdapter.getBackgroundResource(item);
            if (background != 0) {
                holder.bubble.setBackgroundResource(background);
            } else {
                holder.bubble.setBackground(null);
            }
            IExtraAdapter extra = extraAdapter(getItemViewType(position));
            if (extra instanceof IGeneralMsgAdapter && message instanceof GeneralMessage) {
                IGeneralMsgAdapter general = (IGeneralMsgAdapter) extra;
                UIMessage<GeneralMessage> card = (UIMessage<GeneralMessage>) (UIMessage<?>) item;
                int type = general.getViewType((GeneralMessage) message);
                if (holder.content == null || holder.contentType != type) {
                    holder.bubble.removeAllViews();
                    holder.content = general.createView(context, card, holder.bubble);
                    holder.contentType = type;
                }
                general.bindView(holder.content, card);
                return;
            }
            if (!(holder.content instanceof LinkTextView)) {
                holder.bubble.removeAllViews();
                holder.content = new LinkTextView(context);
                int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
                holder.content.setPadding(padding, padding, padding, padding);
                holder.contentType = Integer.MIN_VALUE;
                holder.bubble.addView(holder.content);
            }
            LinkTextView text = (LinkTextView) holder.content;
            text.setTextColor(Color.BLACK);
            text.setLinkText(message.getSummary(), commonAdapter.getLinkColor(item), commonAdapter::onTextLinkClick);
        }
    }
}
