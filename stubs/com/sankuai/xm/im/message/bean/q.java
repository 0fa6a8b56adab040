// Stand-in for the IM SDK's media message, image (4) or video (3) (outside code, not served by any registry).
package com.sankuai.xm.im.message.bean;

public class q extends n {
    private final String path;

    public q(int msgType, String path) {
        super(msgType);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getSummary() {
        return getMsgType() == 4 ? "[图片]" : "[视频]";
    }
}
