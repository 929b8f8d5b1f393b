/*
 * Response body whose payload is a SubmitOrderWrapper, held in data on top of the fields
 * ResponseBaseModel supplies.
 */
package hk.com.quaroren.client.business.model;

public class ResponseOrderWrapperModel  extends ResponseBaseModel {

	private static final long serialVersionUID = 1L;	
		
	private SubmitOrderWrapper data = null;

	public SubmitOrderWrapper getData() {
		return data;
	}

	public void setData(SubmitOrderWrapper data) {
		this.data = data;
	}	
	
	

}
