package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the Tencent IM SDK (com.tencent.imsdk), whose native library can't load
 * on a JVM: the one in-memory IM that every TIM* stand-in shares, since the whole app runs in one
 * process here. It keeps the login user, every sent message, the groups with their members, and the
 * message listeners, each with the user logged in when it was added (the user of that "device").
 * A sent message is stored and delivered on the main thread to the listeners of its receivers (the
 * peer, or the group's other members), never back to the sender, as an IM server does.
 * Callbacks also arrive on the main thread.
 */
public final class TIMHub {
    private static final int ERR_INVALID_PARAMETERS = 6017;
    private static final int ERR_NOT_LOGGED_IN = 6014;
    private static final int ERR_NOT_GROUP_MEMBER = 10007;
    private static final int ERR_GROUP_NOT_FOUND = 10010;

    private static String loginUser;
    private static long lastSeq;
    private static int lastGroup;
    private static final List<TIMMessage> messages = new ArrayList<>();
    private static final Map<String, Set<String>> groups = new HashMap<>();
    private static final Map<TIMMessageListener, String> listeners = new LinkedHashMap<>();

    private TIMHub() {
    }

    /** Back to an empty IM: nobody logged in, no messages, groups or listeners (a new phone on a new IM server). */
    public static synchronized void reset() {
        loginUser = null;
        messages.clear();
        groups.clear();
        joinedAs.clear();
        listeners.clear();
    }

    static synchronized String loginUser() {
        return loginUser;
    }

    static synchronized void login(String identifier, String userSig, TIMCallBack callBack) {
        if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
            fail(callBack, ERR_INVALID_PARAMETERS, "identifier and userSig are required");
            return;
        }
        loginUser = identifier;
        succeed(callBack);
    }

    static synchronized void logout(TIMCallBack callBack) {
        loginUser = null;
        succeed(callBack);
    }

    static synchronized void addListener(TIMMessageListener listener) {
        listeners.put(listener, loginUser);
    }

    static synchronized void removeListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    private static synchronized boolean isListening(TIMMessageListener listener) {
        return listeners.containsKey(listener);
    }

    static synchronized void send(TIMConversation conversation, final TIMMessage msg,
                                  final TIMValueCallBack<TIMMessage> callBack) {
        final String sender = loginUser;
        if (conversation.peer == null || conversation.peer.isEmpty()) {
            fail(callBack, ERR_INVALID_PARAMETERS, "no peer");
            return;
        }
        if (sender == null) {
            fail(callBack, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        Set<String> receivers = new HashSet<>();
        if (conversation.type == TIMConversationType.Group) {
            Set<String> members = groups.get(conversation.peer);
            if (members == null) {
                fail(callBack, ERR_GROUP_NOT_FOUND, "group not found: " + conversation.peer);
                return;
            }
            if (!members.contains(sender)) {
                fail(callBack, ERR_NOT_GROUP_MEMBER, "not a member of group " + conversation.peer);
                return;
            }
            receivers.addAll(members);
        } else {
            receivers.add(conversation.peer);
        }
        receivers.remove(sender);
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(msg);
            }
        });
        deliver(sender, conversation.type, conversation.peer, msg, receivers);
    }

    /** Stamps the message as the sender's to peer, keeps it, and hands a copy to each receiver's listeners. */
    private static void deliver(String sender, TIMConversationType type, String peer, TIMMessage msg, Set<String> receivers) {
        msg.convType = type;
        msg.receiver = peer;
        msg.sender = sender;
        msg.reader = sender;
        msg.time = System.currentTimeMillis() / 1000;
        msg.seq = ++lastSeq;
        msg.msgId = String.valueOf(msg.seq);
        messages.add(msg);
        for (Map.Entry<TIMMessageListener, String> entry : listeners.entrySet()) {
            if (receivers.contains(entry.getValue())) {
                final TIMMessageListener listener = entry.getKey();
                final TIMMessage copy = msg.copyFor(entry.getValue());
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (isListening(listener)) {
                            listener.onNewMessages(new ArrayList<>(Collections.singletonList(copy)));
                        }
                    }
                });
            }
        }
    }

    /** The messages of a conversation, newest first, as its owner reads them. */
    public static synchronized List<TIMMessage> messagesOf(TIMConversation conversation) {
        List<TIMMessage> result = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            TIMMessage m = messages.get(i);
            if (m.convType != conversation.type) {
                continue;
            }
            boolean inConversation = conversation.type == TIMConversationType.Group
                    ? m.receiver.equals(conversation.peer)
                    : (m.sender.equals(conversation.owner) && m.receiver.equals(conversation.peer))
                    || (m.sender.equals(conversation.peer) && m.receiver.equals(conversation.owner));
            if (inConversation) {
                result.add(m.copyFor(conversation.owner));
            }
        }
        return result;
    }

    /** The conversations the login user has messages in, latest activity first. */
    public static synchronized List<TIMConversation> conversations() {
        Map<String, TIMConversation> found = new LinkedHashMap<>();
        if (loginUser != null) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                TIMMessage m = messages.get(i);
                String peer = null;
                if (m.convType == TIMConversationType.Group) {
                    Set<String> members = groups.get(m.receiver);
                    if (m.sender.equals(loginUser) || (members != null && members.contains(loginUser))) {
                        peer = m.receiver;
                    }
                } else if (m.sender.equals(loginUser)) {
                    peer = m.receiver;
                } else if (m.receiver.equals(loginUser)) {
                    peer = m.sender;
                }
                String key = m.convType + "/" + peer;
                if (peer != null && !found.containsKey(key)) {
                    found.put(key, new TIMConversation(m.convType, peer, loginUser));
                }
            }
        }
        return new ArrayList<>(found.values());
    }

    static synchronized void createGroup(final TIMValueCallBack<String> callBack) {
        if (loginUser == null) {
            fail(callBack, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        final String groupId = "@TGS#" + (++lastGroup);
        groups.put(groupId, new HashSet<>(Collections.singleton(loginUser)));
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(groupId);
            }
        });
    }

    static synchronized void deleteGroup(String groupId, TIMCallBack callBack) {
        if (groups.remove(groupId) == null) {
            fail(callBack, ERR_GROUP_NOT_FOUND, "group not found: " + groupId);
        } else {
            succeed(callBack);
        }
    }

    static synchronized void joinGroup(String groupId, TIMCallBack callBack) {
        Set<String> members = groups.get(groupId);
        if (loginUser == null) {
            fail(callBack, ERR_NOT_LOGGED_IN, "not logged in");
        } else if (members == null) {
            fail(callBack, ERR_GROUP_NOT_FOUND, "group not found: " + groupId);
        } else {
            members.add(loginUser);
            succeed(callBack);
        }
    }

    static synchronized void quitGroup(String groupId, TIMCallBack callBack) {
        Set<String> members = groups.get(groupId);
        if (members == null) {
            fail(callBack, ERR_GROUP_NOT_FOUND, "group not found: " + groupId);
        } else if (!members.remove(loginUser)) {
            fail(callBack, ERR_NOT_GROUP_MEMBER, "not a member of group " + groupId);
        } else {
            succeed(callBack);
        }
    }

    /** Runs r on the main thread, where the SDK calls back. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void succeed(final TIMCallBack callBack) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
            }
        });
    }

    private static void fail(final TIMCallBack callBack, final int code, final String desc) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(code, desc);
            }
        });
    }

    private static void fail(final TIMValueCallBack<?> callBack, final int code, final String desc) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(code, desc);
            }
        });
    }

    // Other devices. The whole app runs as one phone here; a second phone (a live room's other side: the shop
    // owner, a viewer) is an identifier acting through these calls, which work as the calls above do for it
    // without touching this phone's login user.

    /** Sends one element as the given identifier to a peer or a group it is a member of; returns the message. */
    public static synchronized TIMMessage sendAs(String sender, TIMConversationType type, String peer, TIMElem elem) {
        Set<String> receivers = new HashSet<>();
        if (type == TIMConversationType.Group) {
            Set<String> members = groups.get(peer);
            if (members == null || !members.contains(sender)) {
                throw new IllegalStateException(sender + " is not a member of group " + peer);
            }
            receivers.addAll(members);
        } else {
            receivers.add(peer);
        }
        receivers.remove(sender);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        deliver(sender, type, peer, msg, receivers);
        return msg;
    }

    /** Creates a group owned by the given identifier; returns its id. */
    public static synchronized String createGroupAs(String owner) {
        String groupId = "@TGS#" + (++lastGroup);
        groups.put(groupId, new HashSet<>(Collections.singleton(owner)));
        return groupId;
    }

    /** Groups other devices joined, kept after a group is deleted, so what reached them there stays theirs. */
    private static final Map<String, Set<String>> joinedAs = new HashMap<>();

    /** Adds the identifier to an existing group. */
    public static synchronized void joinGroupAs(String identifier, String groupId) {
        Set<String> members = groups.get(groupId);
        if (members == null) {
            throw new IllegalStateException("group not found: " + groupId);
        }
        members.add(identifier);
        if (!joinedAs.containsKey(groupId)) {
            joinedAs.put(groupId, new HashSet<String>());
        }
        joinedAs.get(groupId).add(identifier);
    }

    /** The members of a group, or null when there is no such group. */
    public static synchronized Set<String> membersOf(String groupId) {
        Set<String> members = groups.get(groupId);
        return members == null ? null : new HashSet<>(members);
    }

    /** What the identifier has been sent (to it, or to a group it is in), oldest first, as it reads them. */
    public static synchronized List<TIMMessage> receivedBy(String identifier) {
        List<TIMMessage> result = new ArrayList<>();
        for (TIMMessage m : messages) {
            Set<String> members = groups.containsKey(m.receiver) ? groups.get(m.receiver) : joinedAs.get(m.receiver);
            boolean toIt = m.convType == TIMConversationType.Group
                    ? members != null && members.contains(identifier)
                    : m.receiver.equals(identifier);
            if (toIt && !identifier.equals(m.sender)) {
                result.add(m.copyFor(identifier));
            }
        }
        return result;
    }
}
