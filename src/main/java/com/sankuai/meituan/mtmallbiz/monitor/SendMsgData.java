/*
 * Builds one record of a sent, received or initially loaded IM message, which ImReportManager
 * posts in its invokeList. obtain fills the fields shared by all three cases from the message and
 * the merchant, then adds ids and times for the given trigger. @Keep keeps these private field
 * names intact for serialization.
 */
package com.sankuai.meituan.mtmallbiz.monitor;

import android.support.annotation.Keep;

import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.meituan.mtmallbiz.utils.TimeUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.n;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

@Keep
public class SendMsgData {

    /**
     * Every record carries the same value.
     */
    private int appId = 53;

    private int merchantId;
    private long receiverUid;
    private long triggerTime;
    private int triggerType;
    private int messageType;


    // optional
    private long senderUid;
    private String selfDefineMsgId;
    private String downMsgId;
    private String upMsgId;
    private String deviceId;
    private long svrTime;
    private long upCts;


    private SendMsgData() {

    }

    /**
     * 收发消息监控数据obtain方法
     */
    static SendMsgData obtain(n message, ImReportManager.MsgTrigger triggerType) {
        SendMsgData data = new SendMsgData();

        try {
            try {
                // A non-numeric merchant id leaves merchantId at 0, and the record is still built.
                data.merchantId = Integer.parseInt(MerchantInfoManager.getInstance().getMerchantId());
            } catch (NumberFormatException e) {
                Logger.info("SendMsgData", "obtain merchantId error: " + e.getMessage());
            }
            data.receiverUid = message.getToUid();
            data.triggerTime = TimeUtils.now();
            data.triggerType = triggerType.getValue();
            data.messageType = message.getMsgType();
            if (triggerType == ImReportManager.MsgTrigger.send) {
                data.senderUid = IMClient.a().p();
                // The id is made from the current time plus a random number from 0 to 999.
                data.selfDefineMsgId = "mtandroid_" + TimeUtils.now() + "_" + new Random().nextInt(1000);
                // 将selfDefineMsgId写入消息
                Map<String, Object> option = new HashMap<>();
                option.put("selfDefineMsgId", data.selfDefineMsgId);
                // The same id is stored on the message through a(option).
                message.a(option);

            } else if (triggerType == ImReportManager.MsgTrigger.receive) {
                // Messages from the user's own uid return null, and buildSendData drops them.
                if (message.getFromUid() == IMClient.a().p()) {
                    // 自己发的消息忽略
                    return null;
                }
                data.senderUid = message.getFromUid();
                data.downMsgId = String.valueOf(message.getMsgId());

                String content = message.getExtension();
                try {
                    // upMsgId and upCts are read from the extension JSON. If that fails, upMsgId
                    // and upCts keep their defaults (null and 0), while upMsgId is kept if only
                    // upCts is missing.
                    JSONObject msg = new JSONObject(content);
                    data.upMsgId = String.valueOf(msg.getLong("upMsgId"));
                    data.upCts = msg.getLong("upCts");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (triggerType == ImReportManager.MsgTrigger.init) {
                data.senderUid = message.getFromUid();
                data.downMsgId = String.valueOf(message.getMsgId());
                data.svrTime = message.getSts();
            }
        } catch (NumberFormatException e) {
            Logger.info("SendMsgData", "obtain sendData error: " + e.getMessage());
            e.printStackTrace();
        }

        return data;
    }

}
