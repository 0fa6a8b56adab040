package com.sankuai.meituan.mtmallbiz;

import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.uptodate.model.VersionInfo;
import com.sankuai.xm.im.message.bean.m;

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
                // signin:customer:TYPE:NAME:CODE:LEGAL_PERSON:ID_NUMBER:LEGAL_PERSON_PHONE:LOGIN,LOGIN...,
                // or signin:token:REFRESH_IN:EXPIRE_IN (seconds after the next logins)
                String[] f = a[1].split(":", -1);
                if ("account".equals(f[0])) {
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
                MerchantApiServer.Merchant merchant = api.merchant(f[0]);
                if ("entry".equals(f[1])) {
                    merchant.entryCompleteStatus = Integer.parseInt(f[2]);
                } else if ("separate".equals(f[1])) {
                    merchant.imSeparateOn = Boolean.parseBoolean(f[2]);
                } else if ("notice".equals(f[1])) {
                    String[] n = f[3].split(":", 2);
                    api.addNotice(f[0], n[0], n[1], Collections.singletonList(f[2]), "我知道了", 40, null);
                } else {
                    String[] r = f[3].split(":", 2);
                    api.setChatReport(f[0], f[2], Integer.parseInt(r[0]), r[1]);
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
                // im:CHAT_ID:BUYER_UID:text:TEXT, im:CHAT_ID:BUYER_UID:goods|order:{json}, im:data:{json},
                // im:group:GID:UID:NAME,UID:NAME... or im:file:NAME:TEXT
                if (a[1].startsWith("data:")) {
                    result = ImServer.get().pushData(a[1].substring(5)) ? "data delivered" : "no client online";
                    break;
                } else if (a[1].startsWith("group:")) {
                    String[] f = a[1].split(":", 3);
                    Map<Long, String> names = new LinkedHashMap<>();
                    for (String member : f[2].split(",")) {
                        names.put(Long.parseLong(member.split(":", 2)[0]), member.split(":", 2)[1]);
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
                long chat = Long.parseLong(f[0]);
                long buyer = Long.parseLong(f[1]);
                result = "message " + ("text".equals(f[2]) ? ImServer.get().receiveText(chat, buyer, f[3], null)
                        : ImServer.get().receive(chat, buyer, new m("goods".equals(f[2]) ? 15 : 40,
                        f[3].getBytes(StandardCharsets.UTF_8), null))).getMsgId();
                break;
            }
            case "push": {
                // push:ACCOUNT:{json}, to the push token the account's app reported
                String[] f = a[1].split(":", 2);
                String token = api.merchant(f[0]).pushToken;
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
