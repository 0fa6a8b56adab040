/*
 * Keeps the SDK's login state in one private SharedPreferences file, as JSON strings and longs:
 * the current token, the current login name, a map of accounts keyed by login, a newest-first map
 * of typed login names, and the refresh window. saveToken is the entry point after a login. It
 * stores the token and its refresh window (once for the current token and once per login), then
 * makes that login current and files it in the accounts map. switchAccount later restores one of
 * those accounts as the current one. Every getter parses again from preferences, so callers get
 * fresh objects they may change before writing them back; writes go out with apply().
 */
package com.meituan.epassport.base.datastore;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.network.GsonHolder;
import com.meituan.epassport.base.network.model.AccessToken;
import com.meituan.epassport.base.network.model.AccountInfo;
import com.meituan.epassport.base.network.model.TokenBaseModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The login state kept on the device: the current token and account, every account logged in with,
 * and the login names typed (with their password when remembered), newest first.
 */
public class TokenStore {
    private static final String KEY_TOKEN = "token";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_USERS = "users";
    private static final String KEY_HISTORY = "history";
    /**
     * Refresh times are seconds since the epoch. saveToken also writes a copy under these keys
     * followed by "_" and the login, and switchAccount reads that copy back.
     */
    private static final String KEY_REFRESH_START = "refresh_start";
    private static final String KEY_REFRESH_END = "refresh_end";
    /**
     * Gson needs these type tokens to rebuild the maps as LinkedHashMap with typed values. The
     * insertion order of the history map is what keeps it newest first.
     */
    private static final Type USERS = new TypeToken<LinkedHashMap<String, User>>() {
    }.getType();
    private static final Type HISTORY = new TypeToken<LinkedHashMap<String, HistoryAccountInfo>>() {
    }.getType();

    private TokenStore() {
    }

    /**
     * Stores a login answer as the current token. The refresh window runs from refreshIn to expireIn
     * seconds after now.
     */
    public static void saveToken(TokenBaseModel model) {
        // A null answer changes nothing, not even the current login.
        if (model == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs().edit().putString(KEY_TOKEN, toJson(model));
        AccessToken token = model.getAccessToken();
        AccountInfo account = model.getBizAcct();
        if (token != null) {
            // Converted to seconds. For example, with now 1000, refreshIn 600 and expireIn 3600,
            // the stored window runs from 1600 to 4600.
            long now = System.currentTimeMillis() / 1000;
            editor.putLong(KEY_REFRESH_START, now + token.getRefreshIn())
                    .putLong(KEY_REFRESH_END, now + token.getExpireIn());
            // The per-login copy lets switchAccount restore this account's window later.
            if (account != null && !TextUtils.isEmpty(account.getLogin())) {
                editor.putLong(KEY_REFRESH_START + "_" + account.getLogin(), now + token.getRefreshIn())
                        .putLong(KEY_REFRESH_END + "_" + account.getLogin(), now + token.getExpireIn());
            }
        }
        // Applied before saveLogin and saveAccount, which each open their own editor.
        editor.apply();
        // Without a login name the token is stored, but the current login and the accounts map
        // stay as they were.
        if (account != null && !TextUtils.isEmpty(account.getLogin())) {
            saveLogin(account.getLogin());
            saveAccount(new User(account.getLogin(), model));
        }
    }

    /**
     * Keeps the stored account and replaces only the access token, or starts from an empty answer
     * when none is stored. Going through saveToken restarts the refresh window from the new
     * token's times and the current moment.
     */
    public static void saveAccessToken(AccessToken accessToken) {
        TokenBaseModel model = getTokenBaseModel();
        if (model == null) {
            model = new TokenBaseModel();
        }
        model.setAccessToken(accessToken);
        saveToken(model);
    }

    /**
     * Null when no token was ever saved, or after clearToken.
     */
    public static TokenBaseModel getTokenBaseModel() {
        String json = prefs().getString(KEY_TOKEN, null);
        return json == null ? null : GsonHolder.INSTANCE.getGson().fromJson(json, TokenBaseModel.class);
    }

    public static String getAccessToken() {
        TokenBaseModel model = getTokenBaseModel();
        return model == null || model.getAccessToken() == null ? null : model.getAccessToken().getAccessToken();
    }

    public static String getRefreshToken() {
        TokenBaseModel model = getTokenBaseModel();
        return model == null || model.getAccessToken() == null ? null : model.getAccessToken().getRefreshToken();
    }

    /**
     * 0 when no window was stored.
     */
    public static long getRefreshStartTime() {
        return prefs().getLong(KEY_REFRESH_START, 0);
    }

    public static long getRefreshEndTime() {
        return prefs().getLong(KEY_REFRESH_END, 0);
    }

    /**
     * The per-login refresh copies, the accounts map and the current login are kept.
     */
    public static void clearToken() {
        prefs().edit().remove(KEY_TOKEN).remove(KEY_REFRESH_START).remove(KEY_REFRESH_END).apply();
    }

    /**
     * Forgets the current account; the login names typed stay for the next login.
     */
    public static void clearAccountInfo() {
        // Removes whatever login is current from the accounts map. The token itself stays until
        // clearToken.
        Map<String, User> users = getAllAccounts();
        users.remove(getLogin());
        prefs().edit().putString(KEY_USERS, toJson(users)).remove(KEY_LOGIN).apply();
    }

    public static void saveLogin(String login) {
        prefs().edit().putString(KEY_LOGIN, login).apply();
    }

    public static String getLogin() {
        return prefs().getString(KEY_LOGIN, null);
    }

    /**
     * Null when no login is current or the current login has no entry in the accounts map.
     */
    public static User getAccount() {
        return getAllAccounts().get(getLogin());
    }

    public static Map<String, User> getAllAccounts() {
        Map<String, User> users = fromJson(KEY_USERS, USERS);
        return users == null ? new LinkedHashMap<>() : users;
    }

    /**
     * Replaces any earlier entry for the same login, which keeps its place in the map's order.
     */
    public static void saveAccount(User user) {
        Map<String, User> users = getAllAccounts();
        users.put(user.getLogin(), user);
        prefs().edit().putString(KEY_USERS, toJson(users)).apply();
    }

    /**
     * Copies the user's whole answer in as the current token. The window comes from that login's
     * per-login keys, or is 0 when none was saved for it. The accounts map is not changed.
     */
    public static void switchAccount(User user) {
        String login = user.getLogin();
        SharedPreferences prefs = prefs();
        prefs.edit().putString(KEY_TOKEN, toJson(user.getToken()))
                .putLong(KEY_REFRESH_START, prefs.getLong(KEY_REFRESH_START + "_" + login, 0))
                .putLong(KEY_REFRESH_END, prefs.getLong(KEY_REFRESH_END + "_" + login, 0))
                .apply();
        saveLogin(login);
    }

    /**
     * Remembers a login name with its password.
     */
    public static void saveAccount(String login, String password) {
        // Writes to the history map, not to the accounts map that the saveAccount(User) overload
        // fills.
        saveHistory(login, password);
    }

    /**
     * Keeps the login name but forgets its password.
     */
    public static void clearPassword(String login) {
        // Overwrites the entry with a null password and moves the name to the front, like any
        // other save.
        saveHistory(login, null);
    }

    /**
     * In stored order, newest first.
     */
    public static List<String> getHistoryAccounts() {
        return new ArrayList<>(history().keySet());
    }

    public static HistoryAccountInfo getHistoryAccountInfo(String login) {
        return history().get(login);
    }

    public static String getContact() {
        AccountInfo account = currentAccount();
        return account == null ? null : account.getContact();
    }

    public static String getBizName() {
        AccountInfo account = currentAccount();
        return account == null ? null : account.getBizName();
    }

    public static String getMaskMobile() {
        AccountInfo account = currentAccount();
        return account == null ? null : account.getMaskMobile();
    }

    public static List<Integer> getBgSources() {
        AccountInfo account = currentAccount();
        return account == null ? null : account.getBgSources();
    }

    private static void saveHistory(String login, String password) {
        // Null or empty names are not kept.
        if (TextUtils.isEmpty(login)) {
            return;
        }
        // Rebuilds the map with this login first and the rest after it in their old order. For
        // example, history b, a becomes a, b when a is saved.
        Map<String, HistoryAccountInfo> old = history();
        old.remove(login);
        Map<String, HistoryAccountInfo> history = new LinkedHashMap<>();
        history.put(login, new HistoryAccountInfo(login, password));
        history.putAll(old);
        prefs().edit().putString(KEY_HISTORY, toJson(history)).apply();
    }

    private static Map<String, HistoryAccountInfo> history() {
        Map<String, HistoryAccountInfo> history = fromJson(KEY_HISTORY, HISTORY);
        return history == null ? new LinkedHashMap<>() : history;
    }

    /**
     * This is the account inside the current token, not the entry in the accounts map.
     */
    private static AccountInfo currentAccount() {
        TokenBaseModel model = getTokenBaseModel();
        return model == null ? null : model.getBizAcct();
    }

    private static String toJson(Object value) {
        return GsonHolder.INSTANCE.getGson().toJson(value);
    }

    /**
     * Null when the key was never written.
     */
    private static <T> T fromJson(String key, Type type) {
        String json = prefs().getString(key, null);
        return json == null ? null : GsonHolder.INSTANCE.getGson().<T>fromJson(json, type);
    }

    /**
     * Every read and write in this store goes through this one private file.
     */
    private static SharedPreferences prefs() {
        return EPassportSdkManager.getContext().getSharedPreferences("epassport_token", Context.MODE_PRIVATE);
    }

    /**
     * Does nothing without a stored token holding an account. Only the contact inside the current
     * token changes; the copy of this account in the accounts map keeps its old contact.
     */
    public static void saveName(String name) {
        TokenBaseModel model = getTokenBaseModel();
        if (model != null && model.getBizAcct() != null) {
            model.getBizAcct().setContact(name);
            prefs().edit().putString(KEY_TOKEN, toJson(model)).apply();
        }
    }

    /**
     * Drops the name together with any remembered password; the rest keep their order.
     */
    public static void removeHistoryAccount(String login) {
        Map<String, HistoryAccountInfo> history = history();
        history.remove(login);
        prefs().edit().putString(KEY_HISTORY, toJson(history)).apply();
    }

    public static User getUser(String login) {
        return getAllAccounts().get(login);
    }

    /**
     * Only the accounts map entry goes; the per-login refresh keys stay.
     */
    public static void removeUser(String login) {
        Map<String, User> users = getAllAccounts();
        users.remove(login);
        prefs().edit().putString(KEY_USERS, toJson(users)).apply();
    }
}
