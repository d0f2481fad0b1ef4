/*
 * A warning has exactly the fields of ExceptionInfo and adds nothing.
 */
package it.ntv.big.messages;

public class Warning extends ExceptionInfo {

}
