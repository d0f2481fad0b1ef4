/*
 * Lists three nation names as upper-case labels. fromValue returns the constant whose label equals
 * the text exactly, so "Italia" or null throws IllegalArgumentException.
 */
package it.ntv.big.enumerations;

public enum NationEnum {

    CITTA_DEL_VATICANO("CITTA DEL VATICANO"),
    ITALIA("ITALIA"),
    SAN_MARINO("SAN MARINO");
    private final String value;

    NationEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static NationEnum fromValue(String v) {
        for (NationEnum c: NationEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
