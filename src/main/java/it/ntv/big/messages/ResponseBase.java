/*
 * Common base for service responses, with a signature and any warnings; subclasses add their own
 * payload fields.
 */
package it.ntv.big.messages;

public class ResponseBase {

    protected String signature;
    protected Warning[] warnings;

    public String getSignature() {
        return signature;
    }

    public Warning[] getWarnings() {
        return warnings;
    }

    public void setSignature(String value) {
        this.signature = value;
    }

    public void setWarnings(Warning[] value) {
        this.warnings = value;
    }

}
