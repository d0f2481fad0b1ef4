/*
 * Lists street-type words whose labels are their constant names, so value() returns name() and
 * fromValue relies on valueOf, which throws on unknown or null text.
 */
package it.ntv.big.enumerations;

public enum StreetTypeEnum {

    BORGO,
    CIRCONVALLAZIONE,
    CONTRADA,
    CORSO,
    CORTE,
    DORSODURO,
    FRAZIONE,
    GALLERIA,
    LARGO,
    LOCALITA,
    PIAZZA,
    PIAZZALE,
    PIAZZETTA,
    RIPA,
    SALITA,
    SESTIERE,
    STRADA,
    STRADONE,
    TRAVERSA,
    VIA,
    VIALE,
    VICO,
    VICOLETTO,
    VICOLO,
    ZONA;

    public String value() {
        return name();
    }

    public static StreetTypeEnum fromValue(String v) {
        return valueOf(v);
    }

}
