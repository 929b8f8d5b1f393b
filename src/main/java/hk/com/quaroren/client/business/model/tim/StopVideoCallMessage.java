/*
 * Field-less custom message that signals a stopped video call through TYPE_STOP_VIDEO_CALL.
 */
package hk.com.quaroren.client.business.model.tim;

public class StopVideoCallMessage extends TimCustomMessage {
    public StopVideoCallMessage() {
        super(TimCustomMessage.TYPE_STOP_VIDEO_CALL);
    }
}
