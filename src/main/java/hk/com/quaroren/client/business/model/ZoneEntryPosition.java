/*
 * String keys naming three entry positions: main, top ad, and zone entry.
 */
package hk.com.quaroren.client.business.model;

/**
 * 专区入口位置
 */
public class ZoneEntryPosition {

	public static final String MAIN = "main";
	
	public static final String TOP_AD = "topad";
	
	public static final String ZONE_ENTRY = "entry";
}
