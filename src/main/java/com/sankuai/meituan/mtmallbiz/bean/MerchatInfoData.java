/*
 * Gson-mapped merchant profile holding the account list, the shop details and the IM status. Its
 * helpers pull single values out of the nested objects and return 0 or false when those objects
 * are absent, rather than throwing.
 */
package com.sankuai.meituan.mtmallbiz.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.mtmallbiz.utils.JsonUtils;

import java.util.List;

@Keep
public class MerchatInfoData {

    @SerializedName("accountList")
    public List<AccountList> accountList;
    @SerializedName("shopInfoVO")
    public ShopInfoVO shopInfoVO;
    @SerializedName("imStatus")
    public int imStatus;

    /**
     * Returns 0 when shopInfoVO is missing, which is the same value a present shop without a
     * merchantId gives, so callers cannot tell the two cases apart.
     */
    public long getMerchatId() {
        if (shopInfoVO == null) {
            return 0;
        }
        return shopInfoVO.merchantId;
    }

    /**
     * Only the first account counts; a null or empty list gives 0.
     */
    public long getAccountId() {
        if (accountList != null && accountList.size() > 0) {
            return accountList.get(0).accountId;
        }
        return 0;
    }

    /**
     * Returns false both when the shop block is missing and when its imSeparateOn flag is false.
     */
    public boolean isOpenSeparate() {
        return shopInfoVO != null && shopInfoVO.imSeparateOn;
    }

    /**
     * Only an imStatus of 0 counts as online. Because the field is a primitive int, a response
     * with no imStatus also reads as online.
     */
    public boolean imOnLine(){
        return imStatus == 0;
    }

    /**
     * Renders the whole object as JSON through JsonUtils, including the nested account and shop
     * data, instead of the default identity string.
     */
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    @Keep
    public static class AccountList {
        @SerializedName("accountId")
        public long accountId;
        @SerializedName("mobileNo")
        public String mobileNo;
        @SerializedName("accountName")
        public String accountName;
        @SerializedName("status")
        public Integer status;
        @SerializedName("remark")
        public String remark;
        @SerializedName("desc")
        public String desc;
        @SerializedName("roleName")
        public String roleName;
        @SerializedName("no")
        public String no;
    }

    @Keep
    public static class ShopInfoVO {
        @SerializedName("merchantId")
        public long merchantId;
        @SerializedName("contactPhoneEncrypt")
        public String contactPhoneEncrypt;
        @SerializedName("logo")
        public String logo;
        @SerializedName("description")
        public String description;
        @SerializedName("servicePhoneNum")
        public String servicePhoneNum;
        @SerializedName("name")
        public String name;
        @SerializedName("imSeparateOn")
        public boolean imSeparateOn;
        @SerializedName("shopType")
        public String shopType;
        @SerializedName("returnAddress")
        public String returnAddress;
        @SerializedName("mainCategoryList")
        public List<MainCategoryList> mainCategoryList;

        @Keep
        public static class MainCategoryList {
            @SerializedName("id")
            public Integer id;
            @SerializedName("name")
            public String name;
            @SerializedName("namePath")
            public Object namePath;
            @SerializedName("idPath")
            public Object idPath;
            @SerializedName("level")
            public Integer level;
        }
    }
}
