/*
 * Ambience lists five ambience levels, each with a display label, and fromCode turns an
 * eight-character type code into one of them by exact, case-sensitive string comparison.
 */
package it.ntv.big.enumerations;

/**
 * Represents an ambience enumeration.
 */
public enum Ambience {

	PRIMA("Prima"),
    CLUB("Club"),
    SMART("Smart"),
    SMARTXL("SmartXL"),
    SALOTTO("Salotto");

    private final String value;

    Ambience(String v) {
        value = v;
    }

    // Maps a code to its ambience; unknown codes are rejected.
	public static Ambience fromCode(String typeCode) {
		// Several codes lead to the same ambience, and only SMART, PRIMA and CLUB are reachable
		// here. A null code matches no branch because equals is called on the literal, so it
		// throws like any other unknown code.
		Ambience ret = null;
		if ("N1ABSMIT".equals(typeCode)) {
			ret = Ambience.SMART;
		} else if ("G1ABPRIT".equals(typeCode)) {
			ret = Ambience.PRIMA;
		} else if ("G1ABSPIT".equals(typeCode)) {
			ret = Ambience.PRIMA;
		} else if ("N2CRSMIT".equals(typeCode)) {
			ret = Ambience.SMART;
		} else if ("G2CRPRIT".equals(typeCode)) {
			ret = Ambience.PRIMA;
		} else if ("A2CRCLIT".equals(typeCode)) {
			ret = Ambience.CLUB;
		} else if ("N1ABCSIT".equals(typeCode)) {
			ret = Ambience.SMART;
		} else if ("G1ABCPIT".equals(typeCode)) {
			ret = Ambience.PRIMA;
		} else {
			throw new IllegalArgumentException("Unknown ambience code:"+typeCode);
		}
		return ret;
	}
    
}
