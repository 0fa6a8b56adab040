/*
 * Tells the web container which URL schemes may load (http and https) and which scheme prefixes
 * may launch other apps, including this app's own. The host set is always empty.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui.titans;

import android.support.annotation.NonNull;

import com.sankuai.meituan.android.knb.KNBWebManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SchemeWhiteList implements KNBWebManager.IWhiteSet {

    // scheme 白名单
    private static final List<String> schemeWhiteList = Arrays.asList(
            "http",
            "https"
    );

    // 可使用指定前缀(小写)打开其他 app scheme
    private final List<String> prefixWhiteList = Arrays.asList(
            "tel",
            "geo",
            "mailto",
            "imeituan",
            "meituanpayment",
            "weixin",
            "mqqapi",
            "alipay",
            "alipays",
            "mttower",
            "wtloginmqq",
            "qqmap",
            "bizmeituan",
            "baidumap",
            "iosamap",
            "comgooglemaps",
            "paesuperbank",
            "meituanwaimai",
            "market",
            "dianping",
            "mobike",
            "meituanmallbiz" //自己的
    );

    @NonNull
    @Override
    public Set<String> getSchemeWhiteSet() {
        // Each call copies the list into a new HashSet, so callers get a modifiable set and their
        // changes never reach the shared list, which Arrays.asList keeps fixed-size.
        return new HashSet<>(schemeWhiteList);
    }

    @Deprecated
    @NonNull
    @Override
    public Set<String> getHostWhiteSet() {
        return new HashSet<>();
    }

    @NonNull
    @Override
    public Set<String> getPrefixWhiteSet() {
        // Follows the same copy-per-call rule as the scheme set.
        return new HashSet<>(prefixWhiteList);
    }
}
