package com.sankuai.meituan.mtmallbiz;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.uptodate.model.VersionInfo;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.m;
import com.sankuai.xm.im.message.bean.n;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.ImServer;
import standin.MerchantApiServer;
import standin.PikeServer;
import standin.PushServer;
import standin.SignInServer;

/**
 * The start command's server-side steps: what the servers (and the security and upgrade SDKs' servers) do on
 * their own, as a buyer's phone, the merchant back office or the ops console makes them do it. Each answers
 * with what the server did, which the start prints after the step.
 */
final class StartServers {
    /** The text of the QR code that the last login session opened by "signin:qr" shows. */
    static String qrCode;
    /** The ids the buyer's app gives the messages it sends. */
    private static long upMsgIds;

    private StartServers() {
    }

    static boolean handles(String step) {
        return step.matches("(signin|api|upgrade|risk|im|push|pike):.*");
    }

    static String run(String step, SignInServer signIn, MerchantApiServer api) {
        String[] a = step.split(":", 2);
        String result;
        switch (a[0]) {
            case "signin": {
                // signin:account:LOGIN:PASSWORD:PHONE:NAME (empty PHONE: none),
                // or signin:customer:TYPE:NAME:CODE:LEGAL_PERSON:ID_NUMBER:LEGAL_PERSON_PHONE:LOGIN,LOGIN...,
                // or signin:qr (a computer's login page opens a scan-login session) and signin:qr:status (what it sees),
                // or signin:token:REFRESH_IN:EXPIRE_IN (seconds after the next logins)
                String[] f = a[1].split(":", -1);
                if ("qr".equals(f[0]) && f.length == 1) {
                    qrCode = signIn.scanLogins.newCode();
                    result = "QR code " + qrCode;
                } else if ("qr".equals(f[0])) {
                    JsonObject s = signIn.scanLogins.status(new JsonParser().parse(qrCode).getAsJsonObject().get("uuid").getAsString());
                    result = "session " + s.get("state").getAsString() + (s.has("login")
                            ? ", logged in as " + s.getAsJsonObject("login").getAsJsonObject("bizAcct").get("login").getAsString() : "");
                } else if ("account".equals(f[0])) {
                    result = "account " + signIn.addAccount(f[1], f[2], f[3].isEmpty() ? null : f[3], f[4]);
                } else if ("token".equals(f[0])) {
                    signIn.setTokenTimes(Long.parseLong(f[1]), Long.parseLong(f[2]));
                    result = "the next logins' tokens are due for refresh after " + f[1] + " s and expire after " + f[2] + " s";
                } else {
                    int[] ids = Arrays.stream(f[7].split(",")).mapToInt(signIn::idOf).toArray();
                    result = "customer " + signIn.manage.addCustomer(Integer.parseInt(f[1]), f[2], f[3], f[4], f[5], f[6], ids);
                }
                break;
            }
            case "api": {
                // api:ACCOUNT:entry:STATUS, api:ACCOUNT:separate:true|false, api:ACCOUNT:notice:PAGE:TITLE:CONTENT,
                // api:ACCOUNT:report:BUYER_UID:NEED_FORBID_CHAT:PROMPT, or api:requests (the last one received)
                if ("requests".equals(a[1])) {
                    result = "last request " + api.requests().get(api.requests().size() - 1);
                    break;
                }
                String[] f = a[1].split(":", 4);
                String key = signIn.merchantOfLogin(f[0]);
                if (key == null) {
                    result = "no account " + f[0];
                    break;
                }
                MerchantApiServer.Merchant merchant = api.merchant(key);
                if ("entry".equals(f[1])) {
                    merchant.entryCompleteStatus = Integer.parseInt(f[2]);
                } else if ("separate".equals(f[1])) {
                    merchant.imSeparateOn = Boolean.parseBoolean(f[2]);
                } else if ("notice".equals(f[1])) {
                    String[] n = f[3].split(":", 2);
                    api.addNotice(key, n[0], n[1], Collections.singletonList(f[2]), "我知道了", 40, null);
                } else {
                    String[] r = f[3].split(":", 2);
                    api.setChatReport(key, f[2], Integer.parseInt(r[0]), r[1]);
                }
                result = "merchant " + merchant.merchantId + " of " + f[0];
                break;
            }
            case "upgrade": {
                // upgrade:VERSION_CODE:VERSION_NAME:CHANGE_LOG, the version the upgrade server publishes
                String[] f = a[1].split(":", 3);
                VersionInfo info = new VersionInfo();
                info.currentVersion = Long.parseLong(f[0]);
                info.versionname = f[1];
                info.changeLog = f[2];
                com.meituan.android.upgrade.e.a().publish(info);
                result = "published " + f[1];
                break;
            }
            case "risk":
                // risk:{json}, the risk config the security SDK's server sends
                MTGuard.setRiskConfig(a[1]);
                result = "risk config " + a[1];
                break;
            case "im": {
                // im:CHAT_ID:BUYER_UID[/NAME]:text:TEXT, im:CHAT_ID:BUYER_UID[/NAME]:goods|order:{json}, im:data:{json},
                // im:group:GID:UID:NAME,UID:NAME... or im:file:NAME:TEXT
                if (a[1].startsWith("data:")) {
                    result = ImServer.get().pushData(a[1].substring(5)) ? "data delivered" : "no client online";
                    break;
                } else if (a[1].startsWith("group:")) {
                    String[] f = a[1].split(":", 3);
                    Map<Long, String> names = new LinkedHashMap<>();
                    for (String member : f[2].split(",")) {
                        String[] idAndName = member.split(":", 2);
                        names.put(Long.parseLong(idAndName[0]), idAndName[1]);
                    }
                    result = "group " + f[1] + " members " + ImServer.get().addGroup(Long.parseLong(f[1]), names);
                    break;
                } else if (a[1].startsWith("file:")) {
                    String[] f = a[1].split(":", 3);
                    byte[] text = f[2].getBytes(StandardCharsets.UTF_8);
                    result = "file " + f[1] + " (" + text.length + " B) at " + ImServer.get().serveFile(f[1], text);
                    break;
                }
                String[] f = a[1].split(":", 4);
                String[] buyer = f[1].split("/", 2);
                // the extension a buyer's app adds: its own id and time of the message, and the buyer's name
                JsonObject extension = new JsonObject();
                extension.addProperty("upMsgId", ++upMsgIds);
                extension.addProperty("upCts", System.currentTimeMillis());
                extension.addProperty("c_name", buyer.length > 1 ? buyer[1] : "");
                n message = "text".equals(f[2]) ? new TextMessage(f[3])
                        : new m("goods".equals(f[2]) ? 15 : 40, f[3].getBytes(StandardCharsets.UTF_8), null);
                message.setExtension(extension.toString());
                result = "message " + ImServer.get().receive(Long.parseLong(f[0]), Long.parseLong(buyer[0]), message).getMsgId();
                break;
            }
            case "push": {
                // push:ACCOUNT:{json}, to the push token the account's app reported
                String[] f = a[1].split(":", 2);
                String token = api.merchant(signIn.merchantOfLogin(f[0])).pushToken;
                result = token != null && PushServer.get().send(token, f[1]) ? "sent to " + token : "no device connected";
                break;
            }
            default: {
                // pike:BZ_ID:TAG:TEXT
                String[] f = a[1].split(":", 3);
                result = "reached " + PikeServer.get().send(f[0], f[1], f[2].getBytes(StandardCharsets.UTF_8)) + " client(s)";
                break;
            }
        }
        return "server: " + result;
    }
}
