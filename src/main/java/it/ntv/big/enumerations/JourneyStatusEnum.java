package it.ntv.big.enumerations;

/**
 * Defines the status with respect to the Journey schedule. 
 */
public enum JourneyStatusEnum {

	/**
	 * The Train is regular.
	 */
	ON_TIME(0),
	/**
	 * The Train is advanced.
	 */
	AHEAD(1),
	/**
	 * The Train is delayed.
	 */
	LATE(2),
	/**
	 * The Train has an anticipated or delayed departure.
	 */
	DELAY_IN_DEPARTURE(3),
	/**
	 * The position's train has not been updated.
	 */
	NOT_UPDATED(-1);

	private int code;

	JourneyStatusEnum(int code) {
		this.code = code;
	}
	
	/**
	 * The parameter is compared against code, not ordinal(). NOT_UPDATED has code -1 although its
	 * ordinal is 4, so fromCode(4) throws.
	 */
	public static JourneyStatusEnum fromCode(int code) {
		for (JourneyStatusEnum jse : values()) {
			if (jse.code == code) {
				return jse;
			}
		}
		throw new IllegalArgumentException("No JourneyStatusEnum for code:" + code);
	}
	
}
