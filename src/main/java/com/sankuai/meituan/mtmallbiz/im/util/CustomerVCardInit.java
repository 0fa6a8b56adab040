/*
 * Registers a vCard provider for business type 1032 that supplies the avatar and name shown for
 * each chat message. queryMessageVCard decides by message direction: for direction 1 it takes the
 * shop info held by IMManager, falling back to the shop fields in the message's JSON extension;
 * for direction 2 it takes a per-peer cache, falling back to the customer fields in the extension
 * and caching them. Each non-null message gets a UIInfo of type 3 through the callback. queryVCard
 * answers null and getVCard returns null.
 */
package com.sankuai.meituan.mtmallbiz.im.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sankuai.meituan.mtmallbiz.bean.MerchatInfoData;
import com.sankuai.meituan.mtmallbiz.im.bean.AvatarAndName;
import com.sankuai.meituan.mtmallbiz.im.bean.CustomerExtension;
import com.sankuai.meituan.mtmallbiz.im.manager.IMManager;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.vcard.VCardProvider;
import com.sankuai.xm.im.vcard.VCardRequest;
import com.sankuai.xm.im.vcard.entity.VCardInfo;
import com.sankuai.xm.imui.ImUiState;
import com.sankuai.xm.ui.IMUIManager;
import com.sankuai.xm.ui.entity.UIInfo;

import java.util.HashMap;

public class CustomerVCardInit {

    public static void registerCustomerVCard() {
        registerVCardProvider((short) 1032);
    }

    private static void registerVCardProvider(short bizType) {
        IMUIManager.getInstance().setVCardProvider(bizType, new VCardProvider() {

            // Lives as long as the registered provider, keyed by peer uid; entries are added only
            // when an extension gives a non-empty avatar and are never removed.
            HashMap<Long, AvatarAndName> avatarCache = new HashMap<>();

            @Override
            public boolean queryVCard(VCardRequest iRequest, Callback<VCardInfo> params) {
                // Reports success with no card, yet returns false.
                params.onSuccess(null);
                return false;
            }

            @Override
            public boolean queryMessageVCard(IMMessage msg, Callback<VCardInfo> params) {
                // A null message fails with code 10001 and gets no UIInfo.
                if (msg == null) {
                    params.onFailure(10001, "IMMessage is null");
                    return false;
                }
                // Gson returns null for a null extension, and an unparsable one is left null too, so
                // customerExtension may be null and is checked before use.
                CustomerExtension customerExtension = null;
                try {
                    customerExtension = new Gson().fromJson(msg.getExtension(), CustomerExtension.class);
                } catch (JsonParseException e) {
                    Logger.info("IMUIInfoUtil", "extension parse Exception:" + e.getMessage());
                }
                UIInfo ext = new UIInfo();
                // Directions other than 1 and 2 get a UIInfo with only its type set.
                if (msg.getDirection() == 1) {
                    MerchatInfoData.ShopInfoVO shopInfo = IMManager.getInstance().getShopInfo();
                    Logger.info("IMUIInfoUtil", "DIRECTION_OUT: shopInfo: " + new Gson().toJson(shopInfo) + " extension:" + msg.getExtension());
                    // Shop info wins over the extension; with neither, avatar and name stay null.
                    if (shopInfo != null) {
                        ext.avatarUrl = shopInfo.logo; //img url
                        ext.name = shopInfo.name; //show name
                    } else if (customerExtension != null) {
                        ext.avatarUrl = customerExtension.poi_logo_url;
                        ext.name = customerExtension.poi_name;
                    }
                    ext.largeAvatarUrl = ext.avatarUrl;
                    // The uid is set only for direction 1.
                    ext.uid = ImUiState.getInstance().getUid();
                } else if (msg.getDirection() == 2) {
                    //用户信息
                    AvatarAndName avatarAndName = avatarCache.get(msg.getPeerUid());
                    Logger.info("IMUIInfoUtil", "DIRECTION_IN: extension:" + msg.getExtension() + " avatarAndName: " + avatarAndName);
                    // A cache hit skips the extension, so a peer's later name or avatar in an
                    // extension isn't used while the entry exists.
                    if (avatarAndName != null) {
                        ext.avatarUrl = avatarAndName.avatar;
                        ext.name = avatarAndName.name;
                    } else if (customerExtension != null) {
                        ext.avatarUrl = customerExtension.c_logo_url;
                        ext.name = customerExtension.c_name;
                        // An empty avatar isn't cached, so that peer's next message tries the
                        // extension again.
                        if (!TextUtils.isEmpty(ext.avatarUrl)) {
                            avatarCache.put(msg.getPeerUid(),
                                    new AvatarAndName(ext.avatarUrl, ext.name));
                        }
                    }
                    ext.largeAvatarUrl = ext.avatarUrl;
                }
                ext.type = 3;
                params.onSuccess(ext);
                return true;
            }

            @Override
            public VCardInfo getVCard(VCardRequest iRequest) {
                return null;
            }
        });
    }
}
