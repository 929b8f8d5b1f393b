/*
 * Custom message answering a video-call request. It is tagged with TYPE_APPLY_VIDEO_CALL_RESP and
 * carries whether the call was accepted, whether the callee is busy, and a play URL.
 */
package hk.com.quaroren.client.business.model.tim;

public class ApplyVideoCallResp extends TimCustomMessage {
    private boolean accept;
    private boolean busy;
    private String acceleratePlayUrl;

    /**
     * The no-argument constructor fixes the type code, so parse can rebuild this class through
     * JSON.parseObject.
     */
    public ApplyVideoCallResp() {
        super(TimCustomMessage.TYPE_APPLY_VIDEO_CALL_RESP);
    }

    public boolean isAccept() {
        return accept;
    }

    public void setAccept(boolean accept) {
        this.accept = accept;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

	public String getAcceleratePlayUrl() {
		return acceleratePlayUrl;
	}

	public void setAcceleratePlayUrl(String acceleratePlayUrl) {
		this.acceleratePlayUrl = acceleratePlayUrl;
	}

	@Override
	public String toString() {
		return "ApplyVideoCallResp{" +
				"accept=" + accept +
				", busy=" + busy +
				", acceleratePlayUrl='" + acceleratePlayUrl + '\'' +
				'}';
	}
}
