// Stand-in for the IM SDK's group member (outside code, not served by any registry).
package com.sankuai.xm.imui.controller.group.bean;

public class GroupMember {
    private final long gid;
    private final long uid;
    private final String role;

    public GroupMember(long gid, long uid, String role) {
        this.gid = gid;
        this.uid = uid;
        this.role = role;
    }

    public long getGid() {
        return gid;
    }

    public long getUid() {
        return uid;
    }

    public String getRole() {
        return role;
    }
}
