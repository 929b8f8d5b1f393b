package com.tencent.imsdk;

/**
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the real SDK is native and can't load on a
 * JVM, so an in-process IM ({@link TIMHub}) answers here. Groups and their members.
 */
public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> callBack) {
        TIMHub.createGroup(callBack);
    }

    public void deleteGroup(String groupId, TIMCallBack callBack) {
        TIMHub.deleteGroup(groupId, callBack);
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack callBack) {
        TIMHub.joinGroup(groupId, callBack);
    }

    public void quitGroup(String groupId, TIMCallBack callBack) {
        TIMHub.quitGroup(groupId, callBack);
    }

    /** Type (e.g. "AVChatRoom") and name of a group to create. */
    public static class CreateGroupParam {
        private final String type;
        private final String name;

        public CreateGroupParam(String type, String name) {
            this.type = type;
            this.name = name;
        }
    }
}
