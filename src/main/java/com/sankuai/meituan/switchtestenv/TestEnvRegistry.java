package com.sankuai.meituan.switchtestenv;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The test environments (a tree of groups whose leaves are environments, read from
 * res/raw/switchtestenv_config.json), the one selected, and the URLs of the modules in one
 * environment. The selection and edited URLs are kept in preferences; resolve gives the network
 * stand-ins the URL a request goes to.
 */
public class TestEnvRegistry {

    public interface OnEnvChangedListener {
        void onEnvChanged();
    }

    public interface OnUrlListChangedListener {
        void onUrlListChanged();
    }

    public static class EnvGroup {
        public String name;
        public int envId;
        public boolean expanded;
        public List<EnvGroup> children = new ArrayList<>();
    }

    public static class EnvUrl {
        public String moduleName;
        public String currentUrl;
        public String envLabel;
        public String httpUrl;
        public String httpsUrl;
        public String prodLabel;
        public String prodHttpUrl;
        public String prodHttpsUrl;
    }

    private static final String PREFS_NAME = "switchtestenv";

    private static final String KEY_SELECTED_ENV = "selected_env";

    public static final List<EnvGroup> groups = new ArrayList<>();

    public static final List<EnvUrl> urls = new ArrayList<>();

    public static EnvGroup selectedGroup;

    private static Context appContext;

    private static JSONObject config;

    private static int urlsEnvId;

    // Held weakly: the screens register and never unregister.
    private static final Set<OnEnvChangedListener> envListeners =
            Collections.newSetFromMap(new WeakHashMap<OnEnvChangedListener, Boolean>());

    private static final Set<EnvChangeListener> changeListeners =
            Collections.newSetFromMap(new WeakHashMap<EnvChangeListener, Boolean>());

    /**
     * Loads the environments on first use; the screens call it before their fragments are made.
     */
    public static synchronized void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
            load();
        }
    }

    public static synchronized void addListener(OnEnvChangedListener listener) {
        envListeners.add(listener);
    }

    public static synchronized void registerChangeListener(EnvChangeListener listener) {
        changeListeners.add(listener);
    }

    /**
     * Rows shown for the list: each group, and the children of expanded groups.
     */
    public static int countVisible(List<EnvGroup> list) {
        int count = 0;
        for (EnvGroup group : list) {
            count += 1 + (group.expanded ? countVisible(group.children) : 0);
        }
        return count;
    }

    /**
     * The group at a row counted as in countVisible, or null past the end.
     */
    public static EnvGroup getGroup(int position, List<EnvGroup> list) {
        for (EnvGroup group : list) {
            if (position == 0) {
                return group;
            }
            position--;
            if (group.expanded) {
                int visibleChildren = countVisible(group.children);
                if (position < visibleChildren) {
                    return getGroup(position, group.children);
                }
                position -= visibleChildren;
            }
        }
        return null;
    }

    /**
     * Saves selectedGroup as the chosen environment and tells the listeners.
     */
    public static void applySelection(boolean restart) {
        prefs().edit().putInt(KEY_SELECTED_ENV, selectedGroup.envId).apply();
        notifySwitched(restart);
    }

    public static void clearSelection() {
        synchronized (TestEnvRegistry.class) {
            selectedGroup = null;
        }
        prefs().edit().remove(KEY_SELECTED_ENV).apply();
        notifySwitched(false);
    }

    /**
     * Reads the environments again and tells the listeners, the given one included.
     */
    public static void refresh(OnEnvChangedListener listener) {
        List<OnEnvChangedListener> targets;
        synchronized (TestEnvRegistry.class) {
            envListeners.add(listener);
            load();
            targets = new ArrayList<>(envListeners);
        }
        for (OnEnvChangedListener target : targets) {
            target.onEnvChanged();
        }
    }

    /**
     * Fills urls with the modules' URLs in the environment, each with its saved current URL (the
     * environment's https URL at first); refresh reads the configuration again first.
     */
    public static void loadUrls(int envId, OnUrlListChangedListener listener, boolean refresh) {
        synchronized (TestEnvRegistry.class) {
            if (refresh) {
                load();
            }
            urlsEnvId = envId;
            urls.clear();
            EnvGroup env = find(envId, groups);
            JSONArray modules = config.optJSONArray("modules");
            for (int i = 0; modules != null && i < modules.length(); i++) {
                JSONObject module = modules.optJSONObject(i);
                String prodHost = module.optString("prod");
                String host = module.optJSONObject("hosts").optString(String.valueOf(envId), prodHost);
                EnvUrl url = new EnvUrl();
                url.moduleName = module.optString("name");
                url.envLabel = env == null ? String.valueOf(envId) : env.name;
                url.httpUrl = "http://" + host;
                url.httpsUrl = "https://" + host;
                url.prodLabel = config.optString("prodLabel");
                url.prodHttpUrl = "http://" + prodHost;
                url.prodHttpsUrl = "https://" + prodHost;
                url.currentUrl = prefs().getString(urlKey(envId, url.moduleName), url.httpsUrl);
                urls.add(url);
            }
        }
        listener.onUrlListChanged();
    }

    /**
     * Saves the current URLs of the environment last loaded.
     */
    public static synchronized void saveUrls() {
        SharedPreferences.Editor editor = prefs().edit();
        for (EnvUrl url : urls) {
            editor.putString(urlKey(urlsEnvId, url.moduleName), url.currentUrl);
        }
        editor.apply();
    }

    /**
     * Where a request goes: while an environment is selected, a request to a module's host (its
     * production host, or its host in any environment, which the dev screen's choice may have put
     * there) goes to the scheme and host of the module's current URL there; null when no
     * environment is selected or the host is no module's.
     */
    public static synchronized String resolve(String url) {
        if (selectedGroup == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        JSONArray modules = config.optJSONArray("modules");
        for (int i = 0; modules != null && i < modules.length(); i++) {
            JSONObject module = modules.optJSONObject(i);
            String prodHost = module.optString("prod");
            JSONObject hosts = module.optJSONObject("hosts");
            boolean listed = prodHost.equals(uri.getEncodedAuthority());
            for (Iterator<String> env = hosts.keys(); env.hasNext(); ) {
                listed |= hosts.optString(env.next()).equals(uri.getEncodedAuthority());
            }
            if (listed) {
                String host = hosts.optString(String.valueOf(selectedGroup.envId), prodHost);
                Uri target = Uri.parse(prefs().getString(urlKey(selectedGroup.envId, module.optString("name")), "https://" + host));
                return uri.buildUpon().scheme(target.getScheme()).encodedAuthority(target.getEncodedAuthority()).build().toString();
            }
        }
        return null;
    }

    private static void notifySwitched(boolean restart) {
        List<EnvChangeListener> targets;
        synchronized (TestEnvRegistry.class) {
            targets = new ArrayList<>(changeListeners);
        }
        for (EnvChangeListener target : targets) {
            target.onEnvSwitched(restart);
        }
    }

    private static void load() {
        try (InputStream in = appContext.getResources().openRawResource(R.raw.switchtestenv_config)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            config = new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("test environment configuration unreadable", e);
        }
        groups.clear();
        groups.addAll(parseGroups(config.optJSONArray("groups")));
        selectedGroup = find(prefs().getInt(KEY_SELECTED_ENV, -1), groups);
    }

    private static List<EnvGroup> parseGroups(JSONArray array) {
        List<EnvGroup> parsed = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            EnvGroup group = new EnvGroup();
            group.name = item.optString("name");
            group.envId = item.optInt("envId", -1);
            group.children = parseGroups(item.optJSONArray("children"));
            parsed.add(group);
        }
        return parsed;
    }

    /**
     * The environment (a leaf) with the id, or null.
     */
    private static EnvGroup find(int envId, List<EnvGroup> list) {
        for (EnvGroup group : list) {
            EnvGroup found = group.children.isEmpty() ? (group.envId == envId ? group : null) : find(envId, group.children);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String urlKey(int envId, String moduleName) {
        return "url_" + envId + "_" + moduleName;
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
