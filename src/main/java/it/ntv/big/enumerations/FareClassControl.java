package it.ntv.big.enumerations;

/**
 * Each constant's string is the form exchanged externally; use value() and fromValue() rather than
 * name() when converting.
 */
public enum FareClassControl {

    /**
     * Use information advertised in booking and fare messages on the current version of the availability
     * schedule.
     */
    COMPRESS_BY_PRODUCT_CLASS("CompressByProductClass"),
    /**
     * Use the default Fare Class Control configured for the Carrier.
     */
    DEFAULT("Default"),
    /**
     * Distribute availability using fare class of service instead of booking class of service.
     */
    LOWEST_FARE_CLASS("LowestFareClass");
    private final String value;

    FareClassControl(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive comparison on the value string; any unmatched or null input raises
     * IllegalArgumentException.
     */
    public static FareClassControl fromValue(String v) {
        for (FareClassControl c: FareClassControl.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
