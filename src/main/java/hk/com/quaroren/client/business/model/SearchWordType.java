/*
 * Two search-word kinds, each paired with an int code and a name; getSearchWordType maps a code
 * back to its constant.
 */
package hk.com.quaroren.client.business.model;

public enum  SearchWordType {
	
	GOODS(1,"GOOD"),SHOP(2,"SHOP");
	
	private int code;
	private String name;
		
	 private SearchWordType(int code, String name) {
		this.code = code;
		this.name = name;
	}
	 
	 /**
	  * Scans values() in order and returns null when no constant's current code matches, for
	  * example code 3.
	  */
	 public static SearchWordType getSearchWordType(int code){
		 for (SearchWordType searchWordType : SearchWordType.values()) {
			if(searchWordType.getCode() == code){
				return searchWordType;
			}
		}
		 
		return null;
	 }
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	

}
