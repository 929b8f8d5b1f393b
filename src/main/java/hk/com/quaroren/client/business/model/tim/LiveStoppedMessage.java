/*
 * Field-less custom message whose only content is the TYPE_LIVE_STOPPED type code.
 */
package hk.com.quaroren.client.business.model.tim;

public class LiveStoppedMessage extends TimCustomMessage {
    public LiveStoppedMessage() {
        super(TimCustomMessage.TYPE_LIVE_STOPPED);
    }
}
