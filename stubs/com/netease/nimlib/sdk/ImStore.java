// Stand-in, own code: the in-memory IM behind the NetEase IM SDK and UIKit stand-ins (the real SDK
// needs its native service and NetEase's servers). It is both the local store and the server: the
// logged-in account, each account's profile fields, and every message sent, from which each
// account's recent contacts are listed. Friends are the ones the app's backend makes (the real one
// tells the IM service on /neteasyim/addIMFriends): read from it at the app's own server address.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.jalvonex.supercarstore.ScsApplication;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.net.ApiClient;

public class ImStore implements AuthService, UserService, MsgService {
    public static final int CODE_OK = 200;
    /** Refused: empty account or token, or no account logged in. */
    public static final int CODE_REFUSED = 302;
    public static final int CODE_EXCEPTION = 1000;

    private static final ImStore INSTANCE = new ImStore();

    private String account;
    private final Map<String, Map<UserInfoFieldEnum, Object>> profiles = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Runnable> watchers = new ArrayList<>();

    public static ImStore get() {
        return INSTANCE;
    }

    /** Logs in; returns CODE_OK or CODE_REFUSED. */
    public int login(LoginInfo info) {
        synchronized (this) {
            if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                return CODE_REFUSED;
            }
            account = info.getAccount();
        }
        changed();
        return CODE_OK;
    }

    public synchronized String getAccount() {
        return account;
    }

    @Override
    public void logout() {
        synchronized (this) {
            account = null;
        }
        changed();
    }

    @Override
    public InvocationFuture<Void> updateUserInfo(final Map<UserInfoFieldEnum, Object> fields) {
        final int code;
        synchronized (this) {
            if (account == null) {
                code = CODE_REFUSED;
            } else {
                Map<UserInfoFieldEnum, Object> profile = profiles.get(account);
                if (profile == null) {
                    profile = new HashMap<>();
                    profiles.put(account, profile);
                }
                profile.putAll(fields);
                code = CODE_OK;
            }
        }
        return new InvocationFuture<Void>() {
            @Override
            public void setCallback(final RequestCallback<Void> callback) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == CODE_OK) {
                            callback.onSuccess(null);
                        } else {
                            callback.onFailed(code);
                        }
                    }
                });
            }
        };
    }

    @Override
    public synchronized List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> found = new ArrayList<>();
        for (Message m : messages) {
            if (uuids.contains(m.uuid)) {
                found.add(m);
            }
        }
        return found;
    }

    /**
     * Sends a message from an account to a session (an account for P2P, a team id for Team) and keeps
     * it. A message with no text is a tip (a notice; its words are in the remote extension).
     */
    public IMMessage send(String from, String sessionId, SessionTypeEnum type, String text, Map<String, Object> remoteExtension) {
        Message m = new Message(from, sessionId, type, text, remoteExtension);
        synchronized (this) {
            m.readBy.add(from);
            messages.add(m);
        }
        changed();
        return m;
    }

    /** The messages of one conversation of the logged-in account, oldest first. */
    public synchronized List<IMMessage> queryMessages(String contactId, SessionTypeEnum type) {
        List<IMMessage> found = new ArrayList<>();
        for (Message m : messages) {
            if (m.type == type && contactId.equals(m.contactFor(account))) {
                found.add(m);
            }
        }
        return found;
    }

    public void markRead(String contactId, SessionTypeEnum type) {
        synchronized (this) {
            for (Message m : messages) {
                if (m.type == type && contactId.equals(m.contactFor(account))) {
                    m.readBy.add(account);
                }
            }
        }
        changed();
    }

    /** The logged-in account's conversations, the latest first. */
    public synchronized List<RecentContact> queryRecentContacts() {
        Map<String, Recent> byContact = new LinkedHashMap<>();
        for (Message m : messages) {
            String contact = m.contactFor(account);
            if (contact == null) {
                continue;
            }
            String key = m.type + "/" + contact;
            Recent r = byContact.remove(key);
            if (r == null) {
                r = new Recent(contact, m.type);
            }
            r.last = m;
            if (!m.readBy.contains(account)) {
                r.unread++;
            }
            byContact.put(key, r);
        }
        List<RecentContact> list = new ArrayList<RecentContact>(byContact.values());
        Collections.reverse(list);
        return list;
    }

    /** The friends of the account logged in here: those the backend keeps for the user signed in to the app. */
    public List<String> getFriends(String of) {
        List<String> found = new ArrayList<>();
        ResponseResult<JSONArray> groups = of == null ? null : ApiClient.post(ScsApplication.instance, "/neteasyim/listIMFriends",
                new JSONObject(), new TypeReference<ResponseResult<JSONArray>>() {
                }.getType());
        for (Object group : groups == null || groups.resultObject == null ? new JSONArray() : groups.resultObject) {
            JSONArray accounts = ((JSONObject) group).getJSONArray("userImAccount");
            for (Object a : accounts == null ? new JSONArray() : accounts) {
                found.add(((JSONObject) a).getString("netEasyAccountId"));
            }
        }
        return found;
    }

    /** Runs the watcher on the main thread after every change (log-in, log-out, message). */
    public synchronized void watch(Runnable watcher, boolean register) {
        if (register) {
            watchers.add(watcher);
        } else {
            watchers.remove(watcher);
        }
    }

    private void changed() {
        List<Runnable> copy;
        synchronized (this) {
            copy = new ArrayList<>(watchers);
        }
        for (Runnable r : copy) {
            post(r);
        }
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static class Message implements IMMessage {
        final String uuid = UUID.randomUUID().toString();
        final String from;
        final String sessionId;
        final SessionTypeEnum type;
        final String content;
        final Map<String, Object> remoteExtension;
        final Set<String> readBy = new HashSet<>();

        Message(String from, String sessionId, SessionTypeEnum type, String content, Map<String, Object> remoteExtension) {
            this.from = from;
            this.sessionId = sessionId;
            this.type = type;
            this.content = content;
            this.remoteExtension = remoteExtension;
        }

        /** The conversation this message belongs to for an account, or null if not its. */
        String contactFor(String account) {
            if (account == null) {
                return null;
            }
            if (type == SessionTypeEnum.Team) {
                return sessionId;
            }
            if (account.equals(sessionId)) {
                return from;
            }
            return account.equals(from) ? sessionId : null;
        }

        @Override public String getFromAccount() { return from; }
        @Override public String getContent() { return content; }
        @Override public Map<String, Object> getRemoteExtension() { return remoteExtension; }
    }

    private static class Recent implements RecentContact {
        final String contactId;
        final SessionTypeEnum type;
        Message last;
        int unread;

        Recent(String contactId, SessionTypeEnum type) {
            this.contactId = contactId;
            this.type = type;
        }

        @Override public String getContactId() { return contactId; }
        @Override public SessionTypeEnum getSessionType() { return type; }
        @Override public String getRecentMessageId() { return last.uuid; }
        @Override public int getUnreadCount() { return unread; }
    }
}
