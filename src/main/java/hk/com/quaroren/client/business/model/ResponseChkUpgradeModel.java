/*
 * Response wrapper built on ResponseBaseModel that carries a ChkUpgradeResponseData. The data
 * field is null until setData is called, so callers must check it.
 */
package hk.com.quaroren.client.business.model;

public class ResponseChkUpgradeModel extends ResponseBaseModel {

    private static final long     serialVersionUID = 1L;

    private ChkUpgradeResponseData data             = null;

    public ResponseChkUpgradeModel() {

    }

    public ChkUpgradeResponseData getData() {
        return data;
    }

    public void setData(ChkUpgradeResponseData data) {
        this.data = data;
    }

}
