// Stand-in for the IM SDK's group service (outside code, not served by any registry).
package com.sankuai.xm.group;

import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.controller.group.bean.GroupMember;

import java.util.List;

public interface GroupService {
    void getGroupMembers(SessionId sessionId, boolean fromServer, Callback<List<GroupMember>> callback);
}
