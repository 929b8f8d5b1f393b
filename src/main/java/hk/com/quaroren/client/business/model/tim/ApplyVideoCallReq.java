package hk.com.quaroren.client.business.model.tim;

/**
 * Type 11 message: a viewer asks the shop owner for a video call.
 */
public class ApplyVideoCallReq extends TimCustomMessage {

    private long applicantId;

    public ApplyVideoCallReq() {
        super(TimCustomMessage.TYPE_APPLY_VIDEO_CALL_REQ);
    }

    public long getApplicantId() {
        return applicantId;
    }

    public void setApplicantId(long applicantId) {
        this.applicantId = applicantId;
    }

    @Override
    public String toString() {
        return "ApplyVideoCallReq{" +
                "applicantId=" + applicantId +
                '}';
    }
}
