/*
 * Adds a product recommendation entry to the send panel. On click it logs an analytics event with
 * the merchant sub-account and merchant id, then routes to the recommendation page, passing the
 * current peer's subChatId as userDxId.
 */
package com.sankuai.meituan.mtmallbiz.im.chat;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;
import com.sankuai.meituan.mtmallbiz.utils.Analytics;
import com.sankuai.waimai.router.Router;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.panel.plugin.Plugin;

import java.util.HashMap;
import java.util.Map;

public class ProductPlugin extends Plugin {

    public ProductPlugin(Context context) {
        super(context);
    }

    @Override
    protected void onPluginClick() {
        // Read at click time, so the id follows whichever session IMUIManager has open.
        long userDxId = IMUIManager.getInstance().getSessionId().getSubChatId();
        reportMallEvent();
        Router.startUri(getContext(), "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/mtf?mtf_page=product_im_recommend_page&userDxId=" + userDxId);
    }

    private void reportMallEvent() {
        Map<String, Object> params = new HashMap<>();
        params.put("merchant_subaccount", UserCenter2.getInstance().getBizAcctIdOrZero());
        params.put("poi_id", MerchantInfoManager.getInstance().getMerchantId());
        // The event is logged before navigation starts.
        Analytics.logModuleClick(getContext(), "c_group_mall_b_ehl756dp","b_group_mall_b_qxv0adtv_mc", params);
    }

    @Override
    protected int getPluginIcon() {
        return R.mipmap.mtm_im_icon_product;
    }

    @NonNull
    @Override
    protected CharSequence getPluginName() {
        return "商品推荐";
    }
}
