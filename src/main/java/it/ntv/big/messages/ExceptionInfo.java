/*
 * Holds an error or warning returned by the service: a numeric code, message, optional details, a
 * BIGExceptionType and any extra messages. Fields are protected, so subclasses such as Warning
 * inherit them, and the accessors neither validate nor copy.
 */
package it.ntv.big.messages;

import it.ntv.big.enumerations.BIGExceptionType;

public class ExceptionInfo {

    protected AdditionalMessage[] additionalMessages;
    /**
     * Boxed, so a missing code stays null instead of reading as 0.
     */
    protected Integer code;
    protected String details;
    protected String message;
    protected BIGExceptionType type;

    public AdditionalMessage[] getAdditionalMessages() {
        return additionalMessages;
    }

    public Integer getCode() {
        return code;
    }

    public String getDetails() {
        return details;
    }

    public String getMessage() {
        return message;
    }

    public BIGExceptionType getType() {
        return type;
    }

    /**
     * Keeps the caller's array itself, so later edits to that array show through
     * getAdditionalMessages.
     */
    public void setAdditionalMessages(AdditionalMessage[] additionalMessages) {
        this.additionalMessages = additionalMessages;
    }

    public void setCode(Integer value) {
        this.code = value;
    }

    public void setDetails(String value) {
        this.details = value;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public void setType(BIGExceptionType value) {
        this.type = value;
    }

}
