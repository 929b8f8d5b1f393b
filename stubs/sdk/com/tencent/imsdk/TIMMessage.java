package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the real SDK is native and can't load on a
 * JVM, so an in-process IM ({@link TIMHub}) answers here. A message; the hub fills in sender, time,
 * id and seq when it is sent, and hands out one copy per reader, so isSelf() is judged for the user
 * who reads it.
 */
public class TIMMessage {
    private final List<TIMElem> elements;
    TIMConversationType convType;
    String receiver;
    String sender;
    String msgId;
    long time;
    long seq;
    String reader;

    public TIMMessage() {
        this(new ArrayList<TIMElem>());
    }

    private TIMMessage(List<TIMElem> elements) {
        this.elements = elements;
    }

    /** Returns 0 when the element was added. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elements.size() ? elements.get(i) : null;
    }

    public long getElementCount() {
        return elements.size();
    }

    public boolean isSelf() {
        return sender != null && sender.equals(reader);
    }

    public String getSender() {
        return sender;
    }

    public String getMsgId() {
        return msgId;
    }

    /** Send time in seconds. */
    public long timestamp() {
        return time;
    }

    /** The reader's conversation this message belongs to: for C2C the other user, else the group. */
    public TIMConversation getConversation() {
        if (convType == null) {
            return null;
        }
        String peer = convType == TIMConversationType.C2C && receiver.equals(reader) ? sender : receiver;
        return new TIMConversation(convType, peer, reader);
    }

    public Msg getMsg() {
        return new Msg(seq);
    }

    TIMMessage copyFor(String reader) {
        TIMMessage copy = new TIMMessage(elements);
        copy.convType = convType;
        copy.receiver = receiver;
        copy.sender = sender;
        copy.msgId = msgId;
        copy.time = time;
        copy.seq = seq;
        copy.reader = reader;
        return copy;
    }

    /** The stored message behind a TIMMessage. */
    public static class Msg {
        private final long seq;

        Msg(long seq) {
            this.seq = seq;
        }

        public long seq() {
            return seq;
        }
    }
}
