// Stand-in for the long-connection SDK's message listener (outside code, not served by any registry).
package com.dianping.pike.client.listener;

import com.dianping.pike.client.message.ReceivedMessage;

import java.util.List;

public interface MessageListener {
    void onMessageReceived(List<ReceivedMessage> messages);
}
