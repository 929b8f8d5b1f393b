/*
 * Custom message that withdraws a video call request. Its constructor fixes the message type
 * through the superclass, so a sender only needs to set applicantId.
 */
package hk.com.quaroren.client.business.model.tim;

/**
 * Type 13 message: a viewer withdraws his video call request.
 */
public class CancelVideoCallReq extends TimCustomMessage {

    private long applicantId;

    public CancelVideoCallReq() {
        super(TimCustomMessage.TYPE_CANCEL_VIDEO_CAL_REQ);
    }

    public long getApplicantId() {
        return applicantId;
    }

    public void setApplicantId(long applicantId) {
        this.applicantId = applicantId;
    }

    /**
     * Prints only applicantId, not the type code held in the superclass.
     */
    @Override
    public String toString() {
        return "CancelVideoCallReq{" +
                "applicantId=" + applicantId +
                '}';
    }
}
