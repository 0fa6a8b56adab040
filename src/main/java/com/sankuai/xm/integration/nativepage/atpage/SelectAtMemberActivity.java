/*
 * Shows the group members of the current session so the user can pick one to mention, and returns
 * the choice to the caller as a one-element AtInfo list in the result intent. onCreate builds the
 * title bar and the list, reads the group and user ids from the intent, and starts loadMembers.
 * The fetch callback fills the shared members list and attaches MemberAdapter, whose constructor
 * first inserts an "all" entry with uid -1. Each row loads its name and avatar asynchronously
 * through VCardProvider, and onItemClick maps the tapped position back into members and finishes
 * with RESULT_OK.
 */
package com.sankuai.xm.integration.nativepage.atpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.group.GroupService;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.vcard.entity.VCard;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.VCardProvider;
import com.sankuai.xm.imui.common.entity.AtInfo;
import com.sankuai.xm.imui.common.view.titlebar.DefaultTitleBarAdapter;
import com.sankuai.xm.imui.controller.group.bean.GroupMember;
import com.sankuai.xm.imui.theme.Theme;
import com.sankuai.xm.imui.theme.ThemeUtils;
import com.sankuai.xm.integration.imageloader.ImageLoader;
import com.sankuai.xm.integration.nativepage.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAtMemberActivity extends com.sankuai.xm.imui.base.BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Backing list shared by the adapter and onItemClick, with ListView positions indexing
     * straight into it; the "all" entry lands at position 0 only because the adapter is
     * constructed before the fetched members are added.
     */
    private List<GroupMember> members = new ArrayList<>();
    private LayoutInflater inflater;
    private ListView listView;
    private long groupId;
    /**
     * The user's own uid, filtered out of the list so it never appears as a choice; 0 when the
     * intent has no "uid" extra.
     */
    private long currentUid;
    private DefaultTitleBarAdapter titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xm_sdk_activity_select_at_member);
        inflater = LayoutInflater.from(this);

        titleBar = new DefaultTitleBarAdapter();
        titleBar.onAttach(this);
        titleBar.createView(this, (ViewGroup) findViewById(R.id.fragment_toolbar));
        titleBar.setTitle(R.string.xm_sdk_select_select_2_remind);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.person_list);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);

        // Missing extras default to 0, and a groupId of 0 makes loadMembers return without
        // fetching, which leaves the list without an adapter.
        groupId = getIntent().getLongExtra("gid", 0);
        currentUid = getIntent().getLongExtra("uid", 0);

        initTheme();

        loadMembers(groupId);
    }

    private void loadMembers(long gid) {
        if (gid == 0) {
            return;
        }
        // gid is only checked for zero; the query itself is keyed by the session id that
        // IMUIManager currently holds.
        ServiceManager.getService(GroupService.class).getGroupMembers(IMUIManager.getInstance().getSessionId(), false, new Callback<List<GroupMember>>() {

            @Override
            public void onSuccess(List<GroupMember> memberList) {
                // Created before the loop because its constructor appends the "all" entry to
                // members, and that entry must come first so it shows at the top.
                MemberAdapter adapter = new MemberAdapter();
                if (memberList != null) {
                    for (GroupMember member : memberList) {
                        // Null entries and the current user are dropped; with currentUid 7 and
                        // fetched uids 3, 7, 9 the list becomes all, 3, 9.
                        if ((member != null) && (member.getUid() != currentUid)) {
                            members.add(member);
                        }
                    }
                }
                listView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes members directly, which matches because getView renders the same list
        // in the same order.
        GroupMember member = members.get(position);
        ViewHolder holder = (ViewHolder) view.getTag();

        Intent intent = new Intent();
        ArrayList<AtInfo> at_info_list = new ArrayList<>(1);
        // The display name is read from the tapped row's text view, so it is whatever that row
        // shows at click time: the "all" label, a loaded vCard name, or the empty text set before
        // the vCard arrives. The "" + concatenation turns the CharSequence into a String.
        at_info_list.add(new AtInfo(member.getUid(), "" + holder.nameView.getText()));
        intent.putParcelableArrayListExtra("at_info_list", at_info_list);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class MemberAdapter extends BaseAdapter {

        MemberAdapter() {
            GroupMember member = new GroupMember(groupId, -1, "participant");//所有人
            members.add(member);
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final GroupMember member = members.get(position);
            final ViewHolder viewHolder;
            // Recycled rows reuse the holder kept in the view's tag, and new rows get a fresh
            // holder that is filled in after inflation below.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                viewHolder = new ViewHolder();
            }

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.xm_sdk_select_at_member_item, parent, false);
                viewHolder.avatarView = convertView.findViewById(R.id.avatar);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(viewHolder);
            }
            // Stamping the uid lets the asynchronous vCard callback tell whether this holder still
            // belongs to the member it was requested for.
            viewHolder.uid = member.getUid();

            // uid -1 is the "all" entry created in the adapter constructor; it gets a fixed label
            // and portrait and no vCard lookup.
            if (member.getUid() == -1) {
                viewHolder.nameView.setText(R.string.xm_sdk_select_all);
                View avatarView = viewHolder.avatarView;
                avatarView.setBackgroundResource(R.drawable.xm_sdk_default_portrait);
            } else {
                // Name and avatar are reset first so a recycled row does not keep showing the
                // previous member while the vCard loads.
                viewHolder.nameView.setText("");
                View avatarView = viewHolder.avatarView;
                avatarView.setBackgroundResource(com.sankuai.xm.imui.R.drawable.xm_sdk_default_portrait);
                SessionId sessionId = IMUIManager.getInstance().getSessionId();
                VCardProvider.getInstance().getVCard(member.getUid(), 1, sessionId.getChannel(), new Callback<VCard>() {

                    @Override
                    public void onSuccess(VCard vCard) {
                        // If the row was recycled for another member before this callback ran, the
                        // uid no longer matches and the result is dropped instead of overwriting
                        // the newer row.
                        if (vCard != null && viewHolder.uid == member.getUid()) {
                            viewHolder.nameView.setText(vCard.name);
                            View avatarView = viewHolder.avatarView;
                            ImageLoader.load(vCard.avatarUrl).loadMode(1).placeholder(com.sankuai.xm.imui.R.drawable.xm_sdk_default_portrait).error(com.sankuai.xm.imui.R.drawable.xm_sdk_default_portrait).into(avatarView);
                        }
                    }
                });
            }

            return convertView;
        }
    }

    /**
     * Per-row view cache stored in the row's tag; uid records which member the row was last bound
     * to.
     */
    private static final class ViewHolder {
        long uid;
        View avatarView;
        TextView nameView;
    }

    /**
     * Applies the theme to the title bar, the activity style, the root layout and the list
     * background.
     */
    @Override
    public void applyTheme(Theme theme) {
        titleBar.onThemeChanged(theme);
        ThemeUtils.applyActivityStyle(theme.getActivityStyle(), this);
        ThemeUtils.applyBackground(theme.getRootBackgroundColor(), theme.getRootBackgroundResource(), getRootLayout());
        ThemeUtils.applyBackground(theme.getContentBackgroundColor(), theme.getContentBackgroundResource(), listView);
    }
}
