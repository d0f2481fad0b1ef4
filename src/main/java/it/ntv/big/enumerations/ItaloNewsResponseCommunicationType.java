/*
 * Pairs the two news communication types with the integer codes 0 and 1; from turns such a code
 * back into its constant.
 */
package it.ntv.big.enumerations;

public enum ItaloNewsResponseCommunicationType {

	PERSONAL(0),
	PUBLIC(1);

	private int code;
	
	ItaloNewsResponseCommunicationType(int c) {
		this.code = c;
	}
	
	public int code() {
		return this.code;
	}

	
	public static ItaloNewsResponseCommunicationType from(int code) {
		ItaloNewsResponseCommunicationType ret = null;
		for (ItaloNewsResponseCommunicationType item : ItaloNewsResponseCommunicationType.values()) {
			if (item.code() == code) {
				ret = item;
				break;
			}
		}
		// Any code other than 0 or 1, for example 2 or -1, leaves ret null and throws.
		if (ret == null) {
			throw new IllegalArgumentException("Unknown code:" + code);
		}
		return ret;
	}

}
