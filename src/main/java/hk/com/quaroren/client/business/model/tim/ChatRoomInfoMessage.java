/*
 * Custom message carrying a room id string. The no-argument constructor sets its type in the
 * superclass, so a sender only fills in roomId. toString leaves that type out.
 */
package hk.com.quaroren.client.business.model.tim;

/**
 * Type 3 message naming the chat room of a live.
 */
public class ChatRoomInfoMessage extends TimCustomMessage {

    private String roomId;

    public ChatRoomInfoMessage() {
        super(TimCustomMessage.TYPE_CHAT_ROOM_INFO);
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public String toString() {
        return "ChatRoomInfoMessage{" +
                "roomId='" + roomId + '\'' +
                '}';
    }
}
