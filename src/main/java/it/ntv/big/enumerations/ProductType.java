package it.ntv.big.enumerations;

/**
 * <p>Java class for ProductTypeEnum.
 * 
 *
 */
public enum ProductType {

    /**
     * It represents the abiding accounts abbonamento subscription type.</p>
     */
    PRODOTTO_ABBONAMENTO("Prodotto Abbonamento"),
    /**
     * It represents the Carnet items for the selection of additional journeys.</p>
     */
    PRODOTTO_CARNET("Prodotto Carnet"),
    /**
     * It represents the additional services selled with Carnet ticket journey.</p>
     */
    SERVIZI_INFORMATIVI("Servizi Informativi");
    /**
     * Values contain a space, e.g. "Prodotto Carnet", so they never equal name().
     */
    private final String value;

    ProductType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Requires the spaced display string; passing "PRODOTTO_CARNET" or null throws
     * IllegalArgumentException.
     */
    public static ProductType fromValue(String v) {
        for (ProductType c: ProductType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
