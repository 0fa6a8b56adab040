// Stand-in for the IM SDK's text message (outside code, not served by any registry).
package com.sankuai.xm.im.message.bean;

public class TextMessage extends n {
    private final String text;

    public TextMessage(String text) {
        super(1);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String getSummary() {
        return text;
    }
}
