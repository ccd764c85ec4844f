package com.netease.mpay.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.netease.mpay.data.model.AccountList;
import com.netease.mpay.data.model.AgreementState;
import com.netease.mpay.server.ServerUtils;
import com.netease.mpay.server.response.UserCenterResponse;
import com.netease.mpay.server.response.UserConfigResp;
import com.netease.mpay.storage.model.Account;
import com.netease.mpay.storage.model.AppConfig;
import com.netease.mpay.storage.model.EntryList;
import com.netease.mpay.storage.model.EntryStates;
import com.netease.mpay.storage.model.GuideStore;
import com.netease.mpay.storage.model.PlayInfo;
import com.netease.mpay.storage.model.UserCenterConfig;
import com.netease.mpay.storage.model.UserCenterFlags;
import com.netease.mpay.storage.model.UserInfo;
import com.netease.mpay.storage.model.UserState;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * A game's store: one SharedPreferences file per game holding JSON under fixed keys. It keeps
 * nothing in memory, so every instance for a game sees what any other one saved.
 *
 * A "slot" (userId) is a login slot of the game, "login" by default: each slot has its current
 * and its last account ("current.slot", "last.slot") and its session ("userinfo.slot"). The
 * accounts themselves are one list, the most recent login first ("accounts").
 */
public class AccountDatabase {
    private static final Type ACCOUNTS = new TypeToken<ArrayList<Account>>() {
    }.getType();
    private final SharedPreferences prefs;

    public AccountDatabase(Context context, String gameId) {
        prefs = context.getSharedPreferences("netease_mpay_" + gameId, Context.MODE_PRIVATE);
    }

    public AccountStore accounts() {
        return new AccountStore();
    }

    public AccountStore getAccounts() {
        return accounts();
    }

    public ConfigStore settings() {
        return new ConfigStore();
    }

    public ConfigStore getConfigs() {
        return settings();
    }

    public UserCenterStore userCenter() {
        return new UserCenterStore();
    }

    public UserStateStore userStates() {
        return new UserStateStore();
    }

    public UserInfoStore getUserInfos() {
        return new UserInfoStore();
    }

    public PlayInfoStore playInfoStore() {
        return new PlayInfoStore();
    }

    private <T> T read(String key, Type type, T fallback) {
        String json = prefs.getString(key, null);
        return json == null ? fallback : ServerUtils.GSON.fromJson(json, type);
    }

    private void write(String key, Object value) {
        prefs.edit().putString(key, ServerUtils.GSON.toJson(value)).apply();
    }

    /** Removes every key with this prefix whose value is id. */
    private void unlink(String prefix, String id) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue().equals(id)) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    public class AccountStore {
        private ArrayList<Account> all() {
            ArrayList<Account> accounts = read("accounts", ACCOUNTS, new ArrayList<>());
            for (Account account : accounts) {
                account.normalize();
            }
            return accounts;
        }

        private int indexOf(ArrayList<Account> accounts, String id) {
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).id.equals(id)) {
                    return i;
                }
            }
            return -1;
        }

        public Account getAccount(String id) {
            ArrayList<Account> accounts = all();
            int i = indexOf(accounts, id);
            return i < 0 ? null : accounts.get(i);
        }

        public Account findAccount(String id) {
            return getAccount(id);
        }

        public Account getCurrentAccount(String userId) {
            return getAccount(prefs.getString("current." + userId, null));
        }

        public Account findAccountByName(String userId) {
            return getCurrentAccount(userId);
        }

        public Account getLastAccount(String userId) {
            return getAccount(prefs.getString("last." + userId, null));
        }

        /** A key is an account id or a login slot. */
        public Account resolve(String key) {
            Account account = getAccount(key);
            return account != null ? account : getCurrentAccount(key);
        }

        /** Nothing is kept in memory, so there is nothing to load again. */
        public void load(Context context) {
        }

        /** Every stored account; the one list type there is. */
        public AccountList getAccountList(int listType) {
            AccountList list = new AccountList();
            list.accounts = all();
            list.lastAccountId = list.accounts.isEmpty() ? null : list.accounts.get(0).id;
            return list;
        }

        /** Puts the account first; makeCurrent also makes it the slot's current and last account. */
        public void save(Account account, String userId, boolean makeCurrent) {
            ArrayList<Account> accounts = all();
            account.normalize();
            int i = indexOf(accounts, account.id);
            if (i >= 0) {
                accounts.remove(i);
            }
            accounts.add(0, account);
            write("accounts", accounts);
            if (makeCurrent) {
                prefs.edit().putString("current." + userId, account.id).putString("last." + userId, account.id).apply();
            }
        }

        /** Replaces the stored record in its place. */
        private void update(Account account) {
            ArrayList<Account> accounts = all();
            int i = indexOf(accounts, account.normalize().id);
            if (i >= 0) {
                accounts.set(i, account);
                write("accounts", accounts);
            }
        }

        public void updateAccount(String uid, int loginType, Account account) {
            account.id = uid;
            account.loginType = loginType;
            update(account);
        }

        /** The account stays in the list, but is no longer the slot's current one. */
        public void clearCurrent(String accountId, String userId) {
            if (accountId != null && accountId.equals(prefs.getString("current." + userId, null))) {
                prefs.edit().remove("current." + userId).apply();
            }
            Account account = getAccount(accountId);
            if (account != null) {
                account.userId = null;
                update(account);
            }
        }

        /** Drops the login with this token: the account stays listed, with no token. */
        public void removeLogin(String uid, String token) {
            Account account = getAccount(uid);
            if (account == null || (token != null && !token.equals(account.token))) {
                return;
            }
            account.token = null;
            account.loggedIn = false;
            account.userId = null;
            update(account);
            unlink("current.", uid);
        }

        public void remove(String id) {
            ArrayList<Account> accounts = all();
            int i = indexOf(accounts, id);
            if (i >= 0) {
                accounts.remove(i);
                write("accounts", accounts);
            }
            unlink("current.", id);
            unlink("last.", id);
        }
    }

    public class ConfigStore {
        public AppConfig getConfig() {
            return read("app_config", AppConfig.class, new AppConfig());
        }

        public AppConfig getAppConfig() {
            return getConfig();
        }

        public void saveConfig(AppConfig config) {
            write("app_config", config);
        }

        public AgreementState getAgreement() {
            return read("agreement", AgreementState.class, new AgreementState());
        }

        public void saveAgreement(AgreementState state) {
            write("agreement", state);
        }

        public GuideStore getGuideStore() {
            return read("guide", GuideStore.class, new GuideStore());
        }

        public void saveGuideStore(GuideStore store) {
            write("guide", store);
        }

        /** A person's user config; the default one until a related-login status was stored. */
        public UserConfigResp getUserConfig(String personId) {
            return read("user_config." + personId, UserConfigResp.class, new UserConfigResp());
        }

        public void saveUserConfig(String personId, UserConfigResp config) {
            write("user_config." + personId, config);
        }
    }

    public class UserCenterStore {
        /** Null until the server's entries were stored. */
        public EntryList getEntries(String uid) {
            return read("uc.entries." + uid, EntryList.class, null);
        }

        public EntryStates getEntryStates(String uid) {
            return read("uc.states." + uid, EntryStates.class, new EntryStates());
        }

        public UserCenterConfig getConfig() {
            return read("uc.config", UserCenterConfig.class, new UserCenterConfig());
        }

        public void saveConfig(UserCenterConfig config) {
            write("uc.config", config);
        }

        public UserCenterFlags getFlags() {
            return read("uc.flags", UserCenterFlags.class, new UserCenterFlags());
        }

        public void saveFlags(UserCenterFlags flags) {
            write("uc.flags", flags);
        }

        /** Keeps the server's answer: the account's entries and their states, and the game's settings. */
        public void saveEntries(String uid, UserCenterResponse response) {
            write("uc.entries." + uid, response.entries);
            write("uc.states." + uid, response.entryStates);
            saveConfig(response.config);
        }
    }

    public class UserStateStore {
        public UserState get(String uid) {
            return read("ustate." + uid, UserState.class, new UserState());
        }

        public void save(String uid, UserState state) {
            write("ustate." + uid, state);
        }
    }

    public class UserInfoStore {
        /** The session of the game's own slot, "login"; empty when it has none. */
        public UserInfo getUserInfo() {
            return read("userinfo.login", UserInfo.class, new UserInfo());
        }

        public void save(String userId, UserInfo info) {
            write("userinfo." + userId, info);
        }
    }

    public class PlayInfoStore {
        public PlayInfo load() {
            return read("play_info", PlayInfo.class, new PlayInfo());
        }

        public void save(PlayInfo info) {
            write("play_info", info);
        }
    }
}
