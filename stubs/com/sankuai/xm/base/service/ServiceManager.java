// Stand-in for the IM SDK's service registry (outside code, not served by any registry): the group service
// reads the members of the session's group from the IM server stand-in.
package com.sankuai.xm.base.service;

import com.sankuai.xm.group.GroupService;
import com.sankuai.xm.imui.controller.group.bean.GroupMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.ImServer;

public class ServiceManager {
    private static final GroupService GROUP_SERVICE = (sessionId, fromServer, callback) -> {
        List<GroupMember> members = new ArrayList<>();
        for (Map.Entry<Long, String> member : ImServer.get().groupMembers(sessionId.getChatId()).entrySet()) {
            members.add(new GroupMember(sessionId.getChatId(), member.getKey(), member.getValue()));
        }
        callback.onSuccess(members);
    };

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        return service == GroupService.class ? (T) GROUP_SERVICE : null;
    }
}
