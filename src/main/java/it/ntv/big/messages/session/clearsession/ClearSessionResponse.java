/*
 * Reply to a clear-session call, carrying only an array of warnings.
 */
package it.ntv.big.messages.session.clearsession;

import it.ntv.big.messages.Warning;

public class ClearSessionResponse {

    public Warning[] warnings;

}
