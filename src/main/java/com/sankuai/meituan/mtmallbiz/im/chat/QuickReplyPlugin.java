/*
 * Shows a send-panel page of quick replies: a row of reply groups above the selected group's reply
 * texts, where tapping a text copies it into the chat input. Groups arrive through
 * setQuickReplyTypes, which may run before or after createView. createView inflates the list
 * layout when groups exist and otherwise an empty layout with an add button. The selection lives
 * in selectedTypeIndex, which the plugin and the type adapter share, and each selection change
 * fetches that group's texts over the network. The add buttons open the quick reply list page and
 * set a flag that the next setQuickReplyTypes call reads and then clears.
 */
package com.sankuai.meituan.mtmallbiz.im.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.account2.AppContextHolder;
import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;
import com.sankuai.meituan.mtmallbiz.im.bean.QuickReplyContent;
import com.sankuai.meituan.mtmallbiz.im.bean.QuickReplyType;
import com.sankuai.meituan.mtmallbiz.utils.Analytics;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.mtnetwork.ApiClientCache;
import com.sankuai.mtnetwork.RetrofitServiceImpl;
import com.sankuai.waimai.router.Router;
import com.sankuai.xm.imui.common.panel.SendPanel;
import com.sankuai.xm.imui.common.panel.plugin.InputEditorPlugin;
import com.sankuai.xm.imui.common.panel.plugin.Plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickReplyPlugin extends Plugin {

    private final Context context;
    /**
     * Handed by reference to QuickReplyTypeAdapter, so setQuickReplyTypes refills the adapter's
     * data in place through clear and addAll. It stays null until the first setQuickReplyTypes
     * call.
     */
    private List<QuickReplyType> quickReplyTypes;
    /**
     * Null while no view exists or while the empty layout is shown; setQuickReplyTypes reads that
     * null as "the list layout is not on screen".
     */
    private QuickReplyTypeAdapter typeAdapter;
    /**
     * Replaced by each list-layout createView; network callbacks read this field when they arrive,
     * so they write into whichever adapter is current at that moment.
     */
    private QuickReplyContentAdapter contentAdapter;
    /**
     * Index in quickReplyTypes of the highlighted group. It is clamped back to 0 whenever the list
     * is shorter, so index 3 with two groups becomes 0.
     */
    private int selectedTypeIndex = 0;
    /**
     * Analytics parameters, filled once with the merchant id at construction.
     */
    private HashMap<String, Object> logParams;
    // Sequence of the latest reply request; only its answer is shown.
    private int replyRequestSeq = 0;
    /**
     * Analytics click id for the add button; createView sets it to match the layout it inflates.
     */
    private String groupId;
    // 标记是否打开过快捷回复列表页面
    private boolean openedQuickReplyList = false;

    public QuickReplyPlugin(@NonNull Context context) {
        this(context, null);
    }

    public QuickReplyPlugin(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors funnel here. The merchant id is read once, so every log from this plugin
     * carries that value.
     */
    public QuickReplyPlugin(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPluginClickClosable(true);
        this.context = context;
        logParams = new HashMap<>();
        logParams.put("poi_id", MerchantInfoManager.getInstance().getMerchantId());
    }

    /**
     * The layout is chosen from quickReplyTypes as it stands at this call. A later change between
     * empty and non-empty does not swap layouts by itself; setQuickReplyTypes then takes its
     * reattachToPanel branch.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Shared by both layouts: opens the quick reply list page, marks openedQuickReplyList so
        // the next setQuickReplyTypes call can react, and logs the click under the groupId of the
        // layout in use.
        View.OnClickListener addListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.startUri(context, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/mtf?mtf_page=quick_reply_list");
                openedQuickReplyList = true;
                Analytics.logModuleClick(context, "c_group_mall_b_rjr5kuxi", groupId, logParams);
            }
        };
        if (quickReplyTypes != null && quickReplyTypes.size() != 0) {
            View root = inflater.inflate(R.layout.layout_qucik_reply_plugin_option_view, container, false);
            groupId = "b_group_mall_b_ettt94fa_mc";
            root.findViewById(R.id.iv_add).setOnClickListener(addListener);
            RecyclerView typeRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_reply_type);
            RecyclerView contentRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_reply_content);
            // 设置适配器
            typeAdapter = new QuickReplyTypeAdapter(quickReplyTypes);
            typeRecyclerView.setAdapter(typeAdapter);

            // Starts empty; loadReplyContents fills it when the response arrives.
            contentAdapter = new QuickReplyContentAdapter(null);
            contentRecyclerView.setAdapter(contentAdapter);
            contentRecyclerView.addItemDecoration(new DividerItemDecoration());

            // 初始化
            selectedTypeIndex = selectedTypeIndex < quickReplyTypes.size() ? selectedTypeIndex : 0;
            // Fetches texts for the clamped selection, so a re-created view shows the group that
            // was selected before.
            loadReplyContents(quickReplyTypes.get(selectedTypeIndex).getGroupId());

            return root;
        } else {
            View root = inflater.inflate(R.layout.layout_qucik_reply_plugin_option_view_empty, container, false);
            groupId = "b_group_mall_b_x535cb0a_mc";
            root.findViewById(R.id.tv_add).setOnClickListener(addListener);
            // Clearing the adapter makes setQuickReplyTypes treat the list layout as absent.
            typeAdapter = null;
            return root;
        }

    }

    /**
     * Only logs the plugin button click and changes no state.
     */
    @Override
    protected void onPluginClick() {
        Analytics.logModuleClick(context, "c_group_mall_b_rjr5kuxi", "b_group_mall_b_81zf19ll_mc", logParams);
    }

    @Override
    protected int getPluginIcon() {
        return R.mipmap.ic_quick_reply;
    }

    @NonNull
    @Override
    protected CharSequence getPluginName() {
        return getResources().getString(R.string.xm_sdk_app_plugin_quick_reply);
    }

    /**
     * True once an add button was tapped since the last setQuickReplyTypes call.
     */
    public boolean hasOpenedList() {
        return openedQuickReplyList;
    }

    /**
     * Copies types into the plugin's own list, with null giving an empty list, so the caller's
     * list is not kept. When the list layout is shown and groups remain, it refreshes the group
     * row and reloads texts for the clamped selection; otherwise it calls reattachToPanel. The
     * opened flag is cleared last, after reattachToPanel has read it.
     */
    public void setQuickReplyTypes(List<QuickReplyType> types, SendPanel sendPanel) {
        if (quickReplyTypes == null) {
            quickReplyTypes = new ArrayList<>();
        }
        quickReplyTypes.clear();
        if (types != null) {
            quickReplyTypes.addAll(types);
        }
        // This branch covers three cases: no view yet, the empty layout on screen, or no groups
        // left. In the last case the adapter is still notified so its row clears.
        if (typeAdapter == null || quickReplyTypes == null || quickReplyTypes.size() == 0) {
            if (typeAdapter != null) {
                typeAdapter.notifyDataSetChanged();
            }
            reattachToPanel(sendPanel);
        } else {
            typeAdapter.notifyDataSetChanged();
            // 初始化
            selectedTypeIndex = selectedTypeIndex < quickReplyTypes.size() ? selectedTypeIndex : 0;
            loadReplyContents(quickReplyTypes.get(selectedTypeIndex).getGroupId());
        }
        openedQuickReplyList = false;
    }

    /**
     * Acts only when the list page was opened since the last refresh. It closes the option view,
     * then reflectively invokes SendPanel's declared method c, which takes a Plugin, passing this
     * plugin. Lookup, access or invocation errors are printed and swallowed, leaving the panel as
     * closeOptionView left it.
     */
    private void reattachToPanel(SendPanel sendPanel) {
        if (openedQuickReplyList) {
            try {
                closeOptionView();

                // 通过反射调用 SendPanel 的私有方法
                Method method1 = SendPanel.class.getDeclaredMethod(
                        "c",
                        Plugin.class
                );

                method1.setAccessible(true); // 关键！强制允许访问
                method1.invoke(sendPanel, QuickReplyPlugin.this);
            } catch (NoSuchMethodException | IllegalAccessException |
                     InvocationTargetException ignored) {
                ignored.printStackTrace();
            }

        }
    }

    /**
     * Posts the group id to the quick reply list endpoint and fills contentAdapter from
     * data.quickReplyList. Each call bumps replyRequestSeq, and the callbacks drop any answer
     * whose captured number is older. For example, tapping group A (seq 1) and then B (seq 2)
     * shows only B's texts, even if A's answer arrives last.
     */
    private void loadReplyContents(String typeId) {
        RetrofitServiceImpl impl = ApiClientCache.getClient(AppContextHolder.getAppContext(), "thh", "https://mall-api.example");
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", typeId);
        final int requestSeq = ++replyRequestSeq;
        // The same params map is passed as both map arguments; the raw Map casts let the
        // Object-valued map through.
        Call<JsonObject> call = impl.postJsonRequest(null, "api/thh/app/merchant/v1/im/quickreply/list", (Map) params, (Map) params);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (requestSeq != replyRequestSeq) {
                    return;
                }
                // Any parse problem, such as a missing body, data object or quickReplyList array,
                // lands in the catch and shows an empty list instead.
                try {
                    JsonObject responseBody = response.body();
                    JsonObject jsonObject = responseBody.getAsJsonObject("data");

                    List<QuickReplyContent> content = new Gson().fromJson(jsonObject.getAsJsonArray("quickReplyList").toString(), new TypeToken<List<QuickReplyContent>>() {
                    }.getType());
                    contentAdapter.setContents(content);
                    contentAdapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                    contentAdapter.setContents(null);
                    contentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (requestSeq != replyRequestSeq) {
                    return;
                }
                // A failed request empties the list rather than keeping the previous group's
                // texts.
                contentAdapter.setContents(null);
                contentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Renders the groups from the shared quickReplyTypes list, and both reads and writes the outer
     * selectedTypeIndex.
     */
    class QuickReplyTypeAdapter extends RecyclerView.Adapter<QuickReplyTypeAdapter.TypeViewHolder> {

        List<QuickReplyType> types;

        public QuickReplyTypeAdapter(List<QuickReplyType> types) {
            this.types = types;
        }


        @Override
        public void onBindViewHolder(@NonNull TypeViewHolder holder, int position) {

            QuickReplyType type = types.get(position);
            holder.typeNameText.setText(type.getGroupName());
            // Styling is reapplied on every bind because recycled holders keep the previous item's
            // background and typeface.
            if (selectedTypeIndex == position) {
                holder.typeNameText.setBackground(context.getDrawable(R.drawable.bg_qucik_reply_type_selected));
                holder.typeNameText.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holder.typeNameText.setBackground(context.getDrawable(R.drawable.bg_qucik_reply_type_unselected));
                holder.typeNameText.setTypeface(Typeface.DEFAULT);
            }

            holder.typeNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time, so the index stays correct if
                    // items moved after binding. A tap on the group that is already selected does
                    // nothing.
                    if (selectedTypeIndex == holder.getAdapterPosition()) {
                        return;
                    }
                    selectedTypeIndex = holder.getAdapterPosition();
                    // Rebinds every item so that both the old and the new selection restyle.
                    QuickReplyTypeAdapter.this.notifyDataSetChanged();

                    // The sequence check in loadReplyContents discards answers to earlier taps, so
                    // only this group's texts end up shown.
                    loadReplyContents(type.getGroupId());
                }
            });

        }

        @Override
        public int getItemCount() {
            return types.size();
        }

        @NonNull
        @Override
        public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_qucik_reply_plugin_option_view_type, parent, false);
            return new TypeViewHolder(itemView);
        }

        class TypeViewHolder extends RecyclerView.ViewHolder {
            TextView typeNameText;

            public TypeViewHolder(@NonNull View itemView) {
                super(itemView);
                typeNameText = (TextView) itemView.findViewById(R.id.tv_type_name);
            }
        }
    }

    /**
     * Holds the texts of the selected group. It never holds null, so getItemCount returns 0 after
     * an empty or failed load.
     */
    class QuickReplyContentAdapter extends RecyclerView.Adapter<QuickReplyContentAdapter.ContentViewHolder> {
        private List<QuickReplyContent> contents;

        public QuickReplyContentAdapter(List<QuickReplyContent> contents) {
            if (contents == null) {
                this.contents = new ArrayList<>();
            } else {
                this.contents = contents;
            }
        }

        /**
         * Only swaps the list; callers must call notifyDataSetChanged afterwards.
         */
        public void setContents(List<QuickReplyContent> contents) {
            if (contents == null) {
                this.contents = new ArrayList<>();
            } else {
                this.contents = contents;
            }
        }

        public class ContentViewHolder extends RecyclerView.ViewHolder {
            TextView contentText;

            public ContentViewHolder(@NonNull View itemView) {
                super(itemView);
                contentText = (TextView) itemView.findViewById(R.id.tv_content);
            }
        }

        @NonNull
        @Override
        public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_qucik_reply_plugin_option_view_content, parent, false);
            return new ContentViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ContentViewHolder holder, int position) {
            holder.contentText.setText(contents.get(position).getContent());
            holder.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 获取输入框插件
                    InputEditorPlugin editPlugin = getSendPanel().getInputEditorPlugin();
                    // Replaces the whole input text with the tapped reply without sending it, and
                    // does nothing when the panel has no input editor or edit text.
                    if (editPlugin == null || editPlugin.getEditText() == null) {
                        return;
                    }
                    editPlugin.getEditText().setText(holder.contentText.getText().toString());
                }
            });
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }

    }

    /**
     * Draws a line along the top edge of each visible child, inset by the parent's horizontal
     * padding, in color c_f1f1f2.
     */
    class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private Paint dividerPaint = new Paint();

        public DividerItemDecoration() {
            dividerPaint.setAntiAlias(true);
            dividerPaint.setColor(context.getResources().getColor(R.color.c_f1f1f2));
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                // The strip is half of dp_1 tall and ends at child.getTop(). With dp_1 at 2 px and
                // a child top of 100, it spans y 99 to 100. The first visible child gets a strip
                // too.
                c.drawRect(parent.getPaddingLeft(), child.getTop() - context.getResources().getDimension(R.dimen.dp_1) / 2, parent.getWidth() - parent.getPaddingRight(), child.getTop(), dividerPaint);
            }
        }
    }
}
