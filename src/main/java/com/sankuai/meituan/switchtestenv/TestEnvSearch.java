package com.sankuai.meituan.switchtestenv;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Case-insensitive search of the environment tree and of an environment's URLs. Empty text keeps
 * everything.
 */
public class TestEnvSearch {

    /**
     * Every group at any depth whose name holds the text, as a flat list.
     */
    public static List<TestEnvRegistry.EnvGroup> filterGroups(CharSequence text, List<TestEnvRegistry.EnvGroup> groups) {
        List<TestEnvRegistry.EnvGroup> found = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            found.addAll(groups);
            return found;
        }
        String query = text.toString().toLowerCase(Locale.ROOT);
        for (TestEnvRegistry.EnvGroup group : groups) {
            if (group.name.toLowerCase(Locale.ROOT).contains(query)) {
                found.add(group);
            }
            found.addAll(filterGroups(text, group.children));
        }
        return found;
    }

    /**
     * The URLs whose module name or current URL holds the text.
     */
    public static List<TestEnvRegistry.EnvUrl> filterUrls(CharSequence text, List<TestEnvRegistry.EnvUrl> urls) {
        List<TestEnvRegistry.EnvUrl> found = new ArrayList<>();
        String query = text == null ? "" : text.toString().toLowerCase(Locale.ROOT);
        for (TestEnvRegistry.EnvUrl url : urls) {
            if (url.moduleName.toLowerCase(Locale.ROOT).contains(query)
                    || url.currentUrl.toLowerCase(Locale.ROOT).contains(query)) {
                found.add(url);
            }
        }
        return found;
    }
}
