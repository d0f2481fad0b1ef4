package it.ntv.big.enumerations;

/**
 * <p>Java class for CarnetStatus.
 * 
 */
public enum CarnetStatus {

    /**
     * It describes all Carnet active.
     */
    ACTIVE("Active"),
    /**
     * It describes all Carnet inactive.
     */
    INACTIVE("Inactive");
    private final String value;

    CarnetStatus(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive: "active" is rejected and "Active" is accepted. Null or
     * unknown input throws IllegalArgumentException.
     */
    public static CarnetStatus fromValue(String v) {
        for (CarnetStatus c: CarnetStatus.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
