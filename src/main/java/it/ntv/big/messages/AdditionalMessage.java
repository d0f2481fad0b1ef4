package it.ntv.big.messages;

/**
 * One extra message attached to an ExceptionInfo.
 */
public class AdditionalMessage {
    public String code;
    public String message;
}
